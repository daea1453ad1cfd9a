package app.picker;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thumbnail list with one selected row. Subclasses call bindBase first when they bind a row.
 */
public abstract class BaseThumbnailAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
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

    /**
     * A row picked on screen. Subclasses report the pick after this.
     */
    public void selectPosition(int position) {
        setSelectedItem(position);
    }

    /**
     * Records the selection when the caller has already marked the row's view, so nothing is
     * rebound.
     */
    public final void markSelected(int position) {
        selectedPosition = position;
    }

    public void bindBase(VH holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindBase(holder, position);
    }
}
