package app.drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter side of a drag: which rows may move, the move itself and its end.
 */
public interface ItemMoveCallback {

    boolean isMovable(RecyclerView.ViewHolder viewHolder);

    void moveItem(int from, int to);

    void onItemMoved(int from, int to);
}
