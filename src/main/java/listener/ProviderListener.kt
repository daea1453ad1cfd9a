package listener

/**
 * The same type as OnContentSourceViewClickListener, under the name ContentListFragment implements.
 */
typealias ProviderListener = OnContentSourceViewClickListener
