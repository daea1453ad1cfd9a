package holder;

import android.view.View;
import android.widget.ImageView;

import com.tallevan.core.ui.edit.utils.ImageProvider;

import imageloader.ResourceIds;

import listener.OnContentSourceViewClickListener;

/**
 * A pack (or the saved images) in the source bar. It is the load callback of its thumbnail: the
 * row becomes clickable once the thumbnail is shown, and a tap selects the row and reports the
 * thumbnail's identifier.
 */
public final class RasterViewHolder extends SourceViewHolder implements ImageProvider.LoadCallback {
    private final ImageView imageView;
    private final View progressView;
    private final View premiumBadge;
    private String thumbIdentifier;

    public RasterViewHolder(View view, OnContentSourceViewClickListener listener) {
        super(view, listener);
        this.imageView = view.findViewById(ResourceIds.thumbImage);
        this.progressView = view.findViewById(ResourceIds.thumbLoading);
        this.premiumBadge = view.findViewById(ResourceIds.premiumBadge);
        view.setOnClickListener(v -> {
            // Rows are clickable only after bindSource, so the identifier is set by then.
            adapter.selectPosition(getBindingAdapterPosition());
            listener.onThumbnailSelected(thumbIdentifier);
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getProgressView() {
        return progressView;
    }

    public View getPremiumBadge() {
        return premiumBadge;
    }

    public void bindSource(ImageProvider provider) {
        thumbIdentifier = provider.getImageIdentifier();
        itemView.setClickable(true);
    }

    @Override
    public void onLoaded(ImageProvider provider) {
        bindSource(provider);
    }
}
