/*
 * Holds the three child views of one backgrounds row. inflate always inflates with attachToRoot
 * false and adds the view itself when attach is true. bind then looks up the children and casts
 * the root to FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

/**
 * One wallpaper row of the backgrounds list: its thumbnail, the progress shown while it loads and
 * the premium badge.
 */
public final class ItemBackgroundBinding {
    private final FrameLayout root;

    public final ImageView wallpaperImage;

    public final View contentLoadingProgress;

    public final View premiumBadge;

    private ItemBackgroundBinding(FrameLayout root, ImageView wallpaperImage, View contentLoadingProgress, View premiumBadge) {
        this.root = root;
        this.wallpaperImage = wallpaperImage;
        this.contentLoadingProgress = contentLoadingProgress;
        this.premiumBadge = premiumBadge;
    }

    public static ItemBackgroundBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // parent is given only for layout params. With attach true, a null parent makes addView
        // throw.
        View view = inflater.inflate(LayoutIds.itemBackground, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Lookups run image, progress, badge; the exception names the first missing id.
     */
    public static ItemBackgroundBinding bind(View rootView) {
        int viewId = ResourceIds.wallpaperImage;
        ImageView image = ViewBindings.findChildViewById(rootView, viewId);
        if (image != null) {
            viewId = ResourceIds.contentLoadingProgress;
            View progress = ViewBindings.findChildViewById(rootView, viewId);
            if (progress != null) {
                viewId = ResourceIds.premiumBadge;
                View badge = ViewBindings.findChildViewById(rootView, viewId);
                if (badge != null) {
                    // The FrameLayout cast runs only after all three children are found, so a root
                    // of another type throws ClassCastException only when the children exist.
                    return new ItemBackgroundBinding((FrameLayout) rootView, image, progress, badge);
                }
            }
        }
        // Reached only through a failed lookup. For example, with no progress view, viewId still
        // holds contentLoadingProgress here.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
