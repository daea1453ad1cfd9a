package holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.picker.BaseThumbnailAdapter;

import listener.OnContentSourceViewClickListener;

/**
 * A row of the source bar (app.picker.ContentSourceAdapter); a tap goes to the listener.
 */
public abstract class SourceViewHolder extends RecyclerView.ViewHolder {
    protected final OnContentSourceViewClickListener listener;
    protected BaseThumbnailAdapter<?> adapter;

    public SourceViewHolder(View view, OnContentSourceViewClickListener listener) {
        super(view);
        this.listener = listener;
    }

    public void attachAdapter(BaseThumbnailAdapter<?> adapter) {
        this.adapter = adapter;
    }
}
