/*
 * Shows a list of backgrounds as solid color circles or provider thumbnails, picked by the one
 * view type given to the constructor, and tracks one selected position. Binding sets each row's
 * selected and clickable state from selectedPosition. A click reports the row to the listener and
 * moves selectedPosition there. The row at defaultPosition is selected on its own once, either
 * when it is bound (color rows) or when its thumbnail finishes loading (image rows), and after
 * that selectable stays false.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.image.source.ImageSource
import app.image.source.ProviderImageSource
import app.image.source.SolidColorImageSource
import app.ui.binding.ItemBackgroundBinding
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.ui.edit.utils.ImageProvider.LoadCallback
import imageloader.Dimens
import imageloader.LayoutIds
import imageloader.ResourceIds
import transform.CropTransform
import transform.ResizeTransform
import ui.edit.fragment.BackgroundsListFragment.SelectionListener

class BackgroundAdapter(
    private val itemsList: List<ImageSource>,
    private val viewType: Int,
    private val defaultPosition: Int,
    private val listener: SelectionListener
) :
    RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {

    /**
     * Starts at 0, so the first row shows as selected until a click or the default selection moves
     * it.
     */
    private var selectedPosition: Int = 0

    /**
     * Turns false after the one automatic selection of defaultPosition. Only after that is a click
     * on the already selected row ignored.
     */
    private var selectable: Boolean = true

    /**
     * Acts only for the item at defaultPosition and only the first time, because selectable is
     * cleared here.
     */
    private fun select(background: ImageSource, view: View) {
        if (positionOf(background) == defaultPosition && selectable) {
            listener.onItemSelected(background, defaultPosition)
            view.isSelected = true
            view.isClickable = false
            selectedPosition = defaultPosition
            selectable = false
        }
    }

    fun positionOf(background: ImageSource): Int {
        return itemsList.indexOf(background)
    }

    fun sourceNameAt(i: Int): String {
        // Indexes past the end are clamped to the last item, e.g. with 5 items i = 7 reads index
        // 4. The item must be a ProviderImageSource.
        val position = if (i > (itemsList.size - 1)) {
            (itemsList.size - 1)
        } else {
            i
        }
        return (itemsList[position] as ProviderImageSource).sourceName
    }

    /**
     * Names are compared by value. Returns -1 when nothing matches.
     */
    fun indexOfSource(source: String): Int {
        // The first matching index wins. Every item is cast to ProviderImageSource as it is
        // checked.
        itemsList.forEachIndexed { index, imageSource ->
            if ((imageSource as ProviderImageSource).sourceName == source)
                return index
        }
        return -1
    }

    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
        holder.background = itemsList[position]
        if (selectedPosition == position) {
            holder.itemView.isSelected = true
            holder.itemView.isClickable = false
        } else {
            holder.itemView.isSelected = false
            holder.itemView.isClickable = true
        }
        when (holder) {
            is ImageViewHolder -> {
                val imageSource = holder.background as ProviderImageSource
                val provider = imageSource.imageProvider
                // Clicks stay off while the thumbnail loads, and onLoaded sets them again from
                // selectedPosition.
                holder.itemView.isClickable = false
                // Requests only the thumbnail, cropped and then resized to the thumbnailWidth
                // dimension with 0 passed as the height. The holder receives the load callback.
                provider
                    .thumbnailOnly()
                    .transform(CropTransform())
                    .transform(
                        ResizeTransform(
                            holder.itemView.resources.getDimension(Dimens.thumbnailWidth).toInt(),
                            0
                        )
                    )
                    .fetchImage(holder.imageView, holder.progressView, holder)
            }
            else -> {
                holder as FillColorViewHolder
                holder.imageView.setImageBitmap(
                    (holder.background as SolidColorImageSource)
                        .createCircle((holder.imageView.resources.getDimension(Dimens.fillColorSize)).toInt())
                )
                // Color rows have no load step, so the default selection is tried right at bind.
                select(holder.background, holder.itemView)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BackgroundViewHolder {
        // Only viewType 1 gives color rows, and any other value gives image rows.
        return when (viewType) {
            1 -> {
                FillColorViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutIds.fillColorItem, parent, false)
                )
            }
            else -> {
                // regular
                ImageViewHolder(
                    ItemBackgroundBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * Every position gets the constructor's viewType, so one adapter holds rows of one kind.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }


    inner class FillColorViewHolder(view: View) : BackgroundViewHolder(view) {
        override lateinit var background: ImageSource

        val imageView: AppCompatImageView = view.findViewById(ResourceIds.fillColorImage)
    }

    abstract inner class BackgroundViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // A click on the selected row is ignored once the default selection is done. Otherwise
            // the listener gets the background with the previous selectedPosition, because it is
            // read before the update below.
            itemView.setOnClickListener {
                if (selectedPosition == positionOf(background) && !selectable)
                    return@setOnClickListener
                listener.onItemSelected(
                    background,
                    selectedPosition
                )
                selectedPosition = positionOf(background)
                itemView.isSelected = true
                itemView.isClickable = false
            }
        }

        abstract var background: ImageSource
    }

    inner class ImageViewHolder(private val binding: ItemBackgroundBinding) :
        BackgroundViewHolder(binding.root),
        LoadCallback {
        override lateinit var background: ImageSource

        val imageView = binding.wallpaperImage
        val progressView = binding.contentLoadingProgress

        /**
         * Runs when the thumbnail load finishes, so the selection and clickability that bind
         * turned off are set again here before the default selection is tried.
         */
        override fun onLoaded(provider: ImageProvider) {

            if (selectedPosition == positionOf(background)) {
                itemView.isSelected = true
                itemView.isClickable = false
            } else {
                itemView.isSelected = false
                itemView.isClickable = true
            }
            select(background, itemView)

            // The premium badge shows only for a paid provider while BillingManager is not ready.
            binding.premiumBadge.visibility = if (BillingManager.INSTANCE.isReady() || !provider.isPaid)
                View.GONE
            else
                View.VISIBLE

            background.setSelected(true)
        }

    }
}
