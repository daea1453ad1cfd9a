package adapter

import android.content.Context
import com.tallevan.core.ui.edit.utils.ImageProvider
import picker.PickerThumbnailAdapter

/**
 * Images over the whole screen (RasterGridFragment's own images). A tap reports the image through
 * onItemClick.
 */
open class ImageProviderAdapter(context: Context, items: List<ImageProvider>) :
    PickerThumbnailAdapter(context, items) {

    open fun onItemClick(position: Int) {
    }

    override fun selectPosition(position: Int) {
        super.selectPosition(position)
        onItemClick(position)
    }

    fun getItem(position: Int) = itemAt(position)
}
