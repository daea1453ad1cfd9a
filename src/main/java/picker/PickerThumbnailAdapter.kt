/*
 * Shows image providers as thumbnails. Each row is inflated into a ThumbnailHolder, which loads
 * its image on bind, sends taps to this adapter and sends long presses to the optional listener.
 */
package picker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.picker.BaseThumbnailAdapter
import com.tallevan.core.ui.edit.utils.ImageProvider
import imageloader.LayoutIds
import thumbnail.ThumbnailHolder

/**
 * Image thumbnails in list order. A tap on a row calls selectPosition, which subclasses extend to
 * report the pick.
 */
open class PickerThumbnailAdapter(
    context: Context,
    items: List<ImageProvider>,
    private val listener: ThumbnailHolder.Listener? = null,
) : BaseThumbnailAdapter<ThumbnailHolder>(context) {

    /**
     * The constructor list is copied here, so subclasses can change the rows without touching the
     * caller's list.
     */
    protected val items = ArrayList(items)

    fun itemAt(position: Int): ImageProvider = items[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ThumbnailHolder(
        LayoutInflater.from(parent.context).inflate(LayoutIds.THUMB_ITEM, parent, false),
        this,
        listener,
    )

    override fun onBindViewHolder(holder: ThumbnailHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // holder.bind makes the row unclickable until its image has loaded.
        holder.bind(itemAt(position))
    }
}
