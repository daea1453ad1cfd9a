package thumbnail

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.data.ImageCache
import app.picker.BaseThumbnailAdapter
import com.tallevan.core.ui.edit.utils.ImageProvider
import imageloader.Dimens
import imageloader.ResourceIds

/**
 * A thumbnail of the sticker lists. It is the load callback of its image: the row becomes clickable
 * once the image is shown. A tap picks the row in its adapter. A long press goes to the listener:
 * a saved own image shows its popup, any other item is reported as long-pressed.
 */
class ThumbnailHolder(
    view: View,
    private val adapter: BaseThumbnailAdapter<*>,
    private val listener: Listener?,
) : RecyclerView.ViewHolder(view), ImageProvider.LoadCallback {

    val imageView: ImageView = view.findViewById(ResourceIds.thumbImage)
    private val loadingView: View = view.findViewById(ResourceIds.thumbLoading)

    var provider: ImageProvider? = null
        private set

    init {
        view.setOnClickListener { adapter.selectPosition(bindingAdapterPosition) }
        view.setOnLongClickListener { onLongPress() }
    }

    private fun onLongPress(): Boolean {
        val listener = listener ?: return false
        if (ImageCache.getInstance(itemView.context).containsProvider(provider!!)) {
            listener.showPopup(this)
        } else {
            listener.onItemLongPressed(this)
        }
        return true
    }

    fun bind(provider: ImageProvider) {
        this.provider = provider
        itemView.isClickable = false
        provider.targetWidth(itemView.resources.getDimensionPixelSize(Dimens.thumbSize))
            .fetchImage(imageView, loadingView, this)
    }

    override fun onLoaded(provider: ImageProvider) {
        itemView.isClickable = true
    }

    interface Listener {
        fun onItemLongPressed(holder: ThumbnailHolder)
        fun showPopup(holder: ThumbnailHolder)
    }
}
