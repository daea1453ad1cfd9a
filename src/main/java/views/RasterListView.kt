package views

import com.tallevan.core.model.ResourceSet
import com.tallevan.core.ui.edit.utils.ImageProvider

/**
 * A RasterView that also shows the packs themselves (RasterPackPresenter), as the sources to pick
 * from.
 */
interface RasterListView : RasterView {
    fun onSetsChanged(sets: List<ResourceSet>)

    fun onProvidersLoaded(providers: List<Pair<ImageProvider, String?>>)

    fun showPacks(items: List<ResourceSet>) = onSetsChanged(items)

    override fun showProviders(providers: List<Pair<ImageProvider, String?>>) = onProvidersLoaded(providers)
}
