package purchase

/**
 * Told by PurchaseItemsAdapter when a page has been laid out; itemId is the page's position.
 */
interface OnLayoutReadyListener {
    fun onLayoutReady(itemId: Int)
}
