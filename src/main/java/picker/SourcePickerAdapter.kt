package picker

import android.content.Context
import app.data.ImageCache
import com.tallevan.core.ui.edit.utils.ImageProvider
import thumbnail.ThumbnailHolder

/**
 * The stickers of every source in one list, each with the name of its source: the saved own
 * images first, then the packs' items.
 */
open class SourcePickerAdapter(
    private val context: Context,
    listener: ThumbnailHolder.Listener?,
) : PickerThumbnailAdapter(context, emptyList(), listener) {

    private val sources = ArrayList<String?>()

    fun setProviders(providers: List<Pair<ImageProvider, String?>>) {
        items.clear()
        sources.clear()
        providers.forEach { (provider, source) ->
            items.add(provider)
            sources.add(source)
        }
        notifyDataSetChanged()
    }

    /**
     * A new own image goes first, among the saved images. One already listed is not added again.
     */
    fun addProvider(provider: ImageProvider) {
        if (items.contains(provider)) return
        items.add(0, provider)
        sources.add(0, ImageCache.getInstance(context).resourceSet.name)
        notifyItemInserted(0)
    }

    fun removeAt(position: Int) {
        items.removeAt(position)
        sources.removeAt(position)
        notifyItemRemoved(position)
    }

    fun sourceAt(position: Int): String? = sources[position]

    /**
     * The first item of the source. Falls back to position 0 when no item has the source.
     */
    fun indexOfSource(source: String) = sources.indexOf(source).takeIf { it != -1 } ?: 0

    fun indexOfProvider(provider: ImageProvider) = items.indexOf(provider)
}
