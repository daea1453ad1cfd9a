/*
 * Builds a flat list of image providers, each paired with the name of the set it came from, and
 * shows it in the view. refreshPacks starts on the main scope, moves the cache reads and pack sync
 * to the IO dispatcher, and falls back to a single empty entry if any of that throws.
 */
package app.editor.raster

import androidx.appcompat.app.AppCompatActivity
import com.tallevan.core.model.InAppsCache
import com.tallevan.core.ui.edit.utils.ImageProvider
import app.data.ImageCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import views.RasterView
import kotlin.coroutines.CoroutineContext

open class RasterPresenter(
    val activity: AppCompatActivity,
    private val view: RasterView,
) : CoroutineScope {

    /**
     * coroutineContext delegates to this MainScope, so a plain launch here or in a subclass starts
     * on the main dispatcher.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val imageCache = ImageCache.getInstance(activity)

    /**
     * Flattens every synced pack into (resource, pack name) pairs in pack order. For example, pack
     * A with a1, a2 and pack B with b1 give (a1, A), (a2, A), (b1, B). A sync failure propagates
     * to refreshPacks.
     */
    private suspend fun buildPackList(): ArrayList<Pair<ImageProvider, String?>> {
        val packs = InAppsCache.instance.sync().data.packs
        val resourceList = ArrayList<Pair<ImageProvider, String?>>()
        for (pack in packs) {
            val items = pack.resources
            val namedItems = items.map { provider ->
                provider to pack.name
            }
            resourceList += namedItems
        }
        return resourceList
    }

    fun refreshPacks() {
        launch {

            val list = try {
                withContext(Dispatchers.IO) {
                    val ownItems = imageCache.content.values
                        .map { provider ->
                            provider to imageCache.resourceSet.name
                        }
                    // Local cache entries come first, then the synced pack entries.
                    ownItems + buildPackList()
                }
            } catch (e: Exception) {
                mutableListOf(ImageProvider.empty() to "")
            }
            activity.runOnUiThread {
                view.showResources(items = list)
            }
        }
    }
}
