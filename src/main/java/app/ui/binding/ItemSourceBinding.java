package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

/**
 * The text source of the source bar: its icon.
 */
public final class ItemSourceBinding {
    private final FrameLayout root;

    public final ImageView sourceIcon;

    private ItemSourceBinding(FrameLayout root, ImageView sourceIcon) {
        this.root = root;
        this.sourceIcon = sourceIcon;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Inflated with no parent; the list gives the row its layout params when it adds it.
     */
    public static ItemSourceBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(LayoutIds.itemSource, null, false));
    }

    public static ItemSourceBinding bind(View rootView) {
        int viewId = ResourceIds.sourceIcon;
        ImageView icon = ViewBindings.findChildViewById(rootView, viewId);
        if (icon != null) {
            return new ItemSourceBinding((FrameLayout) rootView, icon);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
    }
}
