package app.picker;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import holder.ThumbViewHolder;

/**
 * A thumbnail list with one selected row. Subclasses call bindBase first when they bind a row.
 */
public abstract class BaseThumbnailAdapter extends RecyclerView.Adapter<ThumbViewHolder> {
    // -1 means no row is selected.
    private int selectedPosition = -1;

    public BaseThumbnailAdapter(Context context) {
    }

    /**
     * Only the rows that change are rebound, the old selection and the new one.
     */
    public final void setSelectedItem(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    public void bindBase(ThumbViewHolder holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
    }
}
