package app.picker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * TextColorAdapter over plain colour values. The list is read through, not copied, so colours
 * added after construction show too. The item at position is selected (none for -1); a click
 * reports the item's colour and moves the selection to it.
 */
class ColorPickerAdapter(
    colors: List<Int>,
    position: Int,
    onColorClick: (Int) -> Unit
) : RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder>() {

    private val adapter = TextColorAdapter(
        object : AbstractList<TextColorAdapter.TextColorItem>() {
            override val size: Int
                get() = colors.size

            override fun get(index: Int) = TextColorAdapter.TextColorItem(colors[index])
        },
        colors.getOrNull(position)?.let { TextColorAdapter.TextColorItem(it) },
        { item ->
            onColorClick(item.color)
            notifyDataSetChanged()
        }
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        adapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: TextColorAdapter.TextColorViewHolder, position: Int) {
        adapter.onBindViewHolder(holder, position)
        adapter.updateSelectionState(holder)
    }

    override fun onViewAttachedToWindow(holder: TextColorAdapter.TextColorViewHolder) =
        adapter.onViewAttachedToWindow(holder)

    override fun getItemCount() = adapter.itemCount
}
