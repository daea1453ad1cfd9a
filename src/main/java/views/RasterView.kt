package views

import com.tallevan.core.ui.edit.utils.ImageProvider

/**
 * Shows the stickers RasterPresenter loads: each provider with the name of the set it comes from
 * (the saved own images first, then the packs' items in pack order).
 */
interface RasterView {
    fun showProviders(providers: List<Pair<ImageProvider, String?>>)

    fun showResources(items: List<Pair<ImageProvider, String?>>) = showProviders(items)
}
