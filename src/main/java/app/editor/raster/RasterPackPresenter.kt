/*
 * Syncs the pack catalogue off the main thread and hands the packs to the list view on the UI
 * thread, using the scope and activity inherited from RasterPresenter.
 */
package app.editor.raster

import androidx.appcompat.app.AppCompatActivity
import com.tallevan.core.model.InAppsCache
import com.tallevan.core.model.ResourceSet
import com.tallevan.core.ui.edit.utils.ImageProvider
import app.data.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import views.RasterListView

class RasterPackPresenter(
    private val listView: RasterListView,
    activity: AppCompatActivity,
) : RasterPresenter(activity, listView) {

    private val imageCache = ImageCache.getInstance(activity)

    fun loadPacks() {
        // This runs in the inherited presenter scope but on the IO dispatcher, so the sync call
        // stays off the main thread.
        launch(Dispatchers.IO) {
            val packs = try {
                InAppsCache.instance.sync().data.packs
            } catch (e: Exception) {
                listOf(
                    ResourceSet(
                        "",
                        "",
                        0,
                        listOf(ImageProvider.empty()),
                        ImageProvider.empty(),
                    )
                )
            }
            activity.runOnUiThread {
                listView.showPacks(
                    items = packs,
                )
            }
        }
    }
}
