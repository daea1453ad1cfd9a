package touch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.drag.ItemMoveCallback

/**
 * Long-press drags along the layer list. A row moves only where the adapter allows it, and the
 * adapter hears of the whole move, from its first to its last position, when the row is dropped.
 */
class ItemTouchCallback(private val callback: ItemMoveCallback) : ItemTouchHelper.Callback() {

    private var from = RecyclerView.NO_POSITION
    private var to = RecyclerView.NO_POSITION

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!callback.isMovable(viewHolder)) return 0
        return makeMovementFlags(ItemTouchHelper.START or ItemTouchHelper.END, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (!callback.isMovable(target)) return false
        if (from == RecyclerView.NO_POSITION) from = viewHolder.adapterPosition
        to = target.adapterPosition
        callback.moveItem(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (from != RecyclerView.NO_POSITION && from != to) {
            callback.onItemMoved(from, to)
        }
        from = RecyclerView.NO_POSITION
        to = RecyclerView.NO_POSITION
    }
}
