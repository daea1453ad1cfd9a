package holder;

import android.view.View;
import android.widget.ImageView;

import imageloader.ResourceIds;

import listener.OnContentSourceViewClickListener;

/**
 * The own-images source of the source bar; a tap opens the own images.
 */
public final class CustomViewHolder extends SourceViewHolder {
    private final ImageView iconView;

    public CustomViewHolder(View view, OnContentSourceViewClickListener listener) {
        super(view, listener);
        this.iconView = view.findViewById(ResourceIds.sourceIcon);
        view.setOnClickListener(v -> listener.showOwnImages());
    }

    public void bindIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }
}
