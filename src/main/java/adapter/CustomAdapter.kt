package adapter

import android.content.Context
import com.tallevan.core.ui.edit.utils.ImageProvider
import picker.SourcePickerAdapter

/**
 * The packs' items over the whole screen (RasterGridFragment), each with the name of its pack. A
 * tap reports the item through onItemClick.
 */
open class CustomAdapter(context: Context, items: List<Pair<ImageProvider, String?>>?) :
    SourcePickerAdapter(context, null) {

    init {
        items?.let { setItems(it) }
    }

    open fun onItemClick(position: Int) {
    }

    override fun selectPosition(position: Int) {
        super.selectPosition(position)
        onItemClick(position)
    }

    fun setItems(items: List<Pair<ImageProvider, String?>>) = setProviders(items)

    fun getSource(position: Int): String = sourceAt(position) ?: ""

    fun getProvider(position: Int) = itemAt(position)
}
