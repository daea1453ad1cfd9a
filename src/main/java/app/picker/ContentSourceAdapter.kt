/*
 * Feeds content sources to a thumbnail list: fixed icon entries built at construction, the cached
 * saved image, and one thumbnail per resource set. sources holds the providers in display order,
 * and sourceNames maps each provider identifier to a source name that indexOfSourceName and
 * getSourceNameForThumb read back. addResourceSets replaces the whole list, and
 * setThumbSourceShown inserts or removes the cached thumbnail at index 2. getItemViewType picks
 * the row kind from the app name and position, matching the order in which addResourceSets puts
 * the two fixed icons first.
 */
package app.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.billing.BillingManager
import app.data.ImageCache
import app.ui.binding.ItemSourceBinding
import com.tallevan.core.model.ResourceSet
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.ui.edit.utils.ImageSourceImageProvider
import holder.CustomViewHolder
import holder.ProviderViewHolder
import holder.RasterViewHolder
import holder.SourceViewHolder
import imageloader.Colors
import imageloader.Constants
import imageloader.Dimens
import imageloader.LayoutIds
import imageloader.StringRes
import listener.OnContentSourceViewClickListener

class ContentSourceAdapter(
    val context: Context,
    private val clickListener: OnContentSourceViewClickListener,
) : BaseThumbnailAdapter<SourceViewHolder>(context) {

    private val appName by lazy { context.getString(StringRes.appName) }

    private val useAltIcon = context.resources.getBoolean(Colors.colorSecond)
    // Read from the cache at each use, so it is the first saved image once there is one.
    private val thumbImage get() = ImageCache.getInstance(context).resourceSet.thumb
    /**
     * Chosen once at construction. It is declared above the init block, which reads it while
     * building the icon list.
     */
    private val customIconRes = if (BillingManager.INSTANCE.isReady() || !useAltIcon)
        Constants.customIcon
    else
        Constants.customIconAlt

    private val sourceNames = HashMap<String, String>()

    private val sources = ArrayList<ImageProvider>()

    init {
        // The two tattoo app names get only the saved entry. Any other name gets add photo, custom
        // and saved, each keyed in sourceNames by its provider identifier.
        with(appName) {

            when {
                this == "LittleTattoo" -> {
                    listOf(
                        Constants.ic_collections_24 to "saved",
                    )
                }
                this == "TATTOO" -> {
                    listOf(
                        Constants.ic_collections_24 to "saved",
                    )
                }
                else -> {
                    listOf(
                        Constants.ic_add_photo_24 to "text_creation",
                        customIconRes to "custom",
                        Constants.ic_collections_24 to "saved",
                    )
                }
            }
        }.forEach {
            ImageSourceImageProvider(context, it.first).let { provider ->
                sources.add(provider)
                sourceNames[provider.getImageIdentifier()] = it.second
            }
        }
    }

    private val itemSize = context.resources.getDimensionPixelSize(Dimens.itemSize)

    fun addResourceSets(sets: List<ResourceSet>?) : Boolean {

        val thumbs = ArrayList<ImageProvider>()
        // A null or empty list adds nothing, so the method returns false and keeps the current
        // sources.
        sets?.forEach { set ->
            var source = sources.find {
                set.thumb.getImageIdentifier().contains(it.getImageIdentifier())
            }
            if (source == null) {
                source = set.thumb
                // Each resource overwrites isPaid, so the last resource decides. With no
                // resources, isPaid keeps its value.
                set.resources.forEach { image ->
                    source.isPaid = image.isPaid
                }
            }
            if (source == null) {
                source = set.thumb
            }
            thumbs.add(source)
            // The set name replaces any name already mapped to that identifier, including a fixed
            // entry's name.
            sourceNames[source.getImageIdentifier()] = set.name
        }
        if (thumbs.isEmpty())
            return false

        // The list is rebuilt in this order: the two fixed icons, except in the tattoo apps, then
        // thumbImage if the cache has providers, then the set thumbs.
        sources.clear()
        if (appName != "TATTOO" && appName != "LittleTattoo") {
            sources.add(ImageSourceImageProvider(context, Constants.ic_add_photo_24))
            sources.add(ImageSourceImageProvider(context, customIconRes))
        }
        if (ImageCache.getInstance(context).hasProviders())
            sources.add(thumbImage)
        sources.addAll(thumbs)

        return true
    }

    fun indexOfSourceName(s: String?): Int {
        // Finds the identifier whose mapped name equals s, then returns the index of the provider
        // with that identifier. No match or a null s gives 0. If two identifiers share a name,
        // HashMap iteration order decides which one is used.
        return sources.indexOfFirst {
            val sourceIdentifier = sourceNames.entries.find { e -> e.value == s }?.key
            it.getImageIdentifier() == sourceIdentifier
        }.takeIf { it != -1 } ?: 0
    }

    /**
     * With exactly two sources, every position gets an empty provider. For example, getProvider(1)
     * on the list [add photo, custom] returns ImageProvider.empty().
     */
    fun getProvider(position: Int) =
        if (sources.size == 2) ImageProvider.empty()
        else sources[position]

    fun getSourceNameForThumb(thumbIdentifier: String) =
        sourceNames[thumbIdentifier]

    /**
     * Compared by equals against a fresh read of the cache.
     */
    fun hasThumbSource() : Boolean = sources.contains(thumbImage)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Each new holder is attached to this adapter before it is returned.
        return when (viewType) {
            TYPE_CUSTOM ->
                CustomViewHolder(inflater.inflate(LayoutIds.customListItem, parent, false), clickListener)
            TYPE_RASTER ->
                RasterViewHolder(inflater.inflate(LayoutIds.rasterListItem, parent, false), clickListener)
            else ->
                ProviderViewHolder(ItemSourceBinding.inflate(LayoutInflater.from(parent.context)), clickListener)
        }.apply { attachAdapter(this@ContentSourceAdapter) }

    }

    /**
     * Insertion at index 2 needs at least two entries before it. Removal takes out position 2, so
     * thumbImage is expected to sit there.
     */
    fun setThumbSourceShown(visible: Boolean) {
        if (visible) {
            sources.add(2, thumbImage)
            notifyItemInserted(2)
        } else {
            sources.removeAt(2)
            notifyItemRemoved(2)
        }

    }

    override fun getItemCount() = sources.size

    /**
     * In the tattoo apps every row is raster. Otherwise row 0 is the add photo provider, row 1 the
     * custom icon, and the rest are rasters.
     */
    override fun getItemViewType(position: Int) = when {
        appName == "TATTOO" || appName == "LittleTattoo" -> TYPE_RASTER
        position == 0 -> TYPE_PROVIDER
        position == 1 -> TYPE_CUSTOM
        else -> TYPE_RASTER
    }

    override fun onBindViewHolder(holder: SourceViewHolder, position: Int) {

        // The base class binds first. Only raster and custom rows need more work here.
        super.onBindViewHolder(holder, position)

        when (getItemViewType(position)) {
            TYPE_RASTER -> {
                val provider = getProvider(position)
                val raster =(holder as RasterViewHolder)
                // Providers other than ImageSourceImageProvider load through a callback, so the
                // row stays unclickable and shows progress until the holder is called back, with
                // the width set to itemSize. Icon providers are drawn at once and bound to the
                // holder.
                if (provider !is ImageSourceImageProvider) {
                    raster.itemView.isClickable = false
                    raster.progressView.visibility = View.VISIBLE
                    provider
                        .targetWidth(itemSize)
                        .fetchImage(raster.imageView, raster.progressView, raster)
                } else {
                    raster.progressView.visibility = View.GONE
                    provider.fetchImage(raster.imageView)
                    raster.bindSource(provider)
                }
                // The badge shows only for a paid provider while BillingManager is not ready.
                raster.premiumBadge.visibility =
                    if (!BillingManager.INSTANCE.isReady() && provider.isPaid)
                        View.VISIBLE else View.GONE
            }
            TYPE_CUSTOM -> {
                (holder as CustomViewHolder).bindIcon(customIconRes)
            }
        }
    }

    companion object {
        const val TYPE_CUSTOM = 2
        const val TYPE_RASTER = 0
        const val TYPE_PROVIDER = 1
    }
}
