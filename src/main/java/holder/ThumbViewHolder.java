package holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.picker.BaseThumbnailAdapter;

import com.tallevan.core.ui.edit.utils.ImageProvider;

import imageloader.ResourceIds;

import listener.ThumbClickListener;

/**
 * A thumbnail row. It is the load callback of its own image: the row becomes clickable once the
 * image is shown, and a tap selects the row and reports the image's identifier.
 */
public final class ThumbViewHolder extends RecyclerView.ViewHolder implements ImageProvider.LoadCallback {
    private final ImageView imageView;
    private final View loadingView;
    private BaseThumbnailAdapter adapter;
    private String thumbIdentifier;

    public ThumbViewHolder(View view, ThumbClickListener listener) {
        super(view);
        this.imageView = view.findViewById(ResourceIds.thumbImage);
        this.loadingView = view.findViewById(ResourceIds.thumbLoading);
        view.setOnClickListener(v -> {
            // Rows are clickable only after onLoaded, so the identifier is set by then.
            adapter.setSelectedItem(getBindingAdapterPosition());
            listener.onThumbSelected(thumbIdentifier);
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setAdapter(BaseThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(ImageProvider provider) {
        thumbIdentifier = provider.getImageIdentifier();
        itemView.setClickable(true);
    }
}
