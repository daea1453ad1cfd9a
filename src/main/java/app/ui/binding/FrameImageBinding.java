/*
 * Binds a FrameLayout whose one required child is an image view, reached either by inflating the
 * frame layout or by binding an existing root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

// FrameLayout with single image view
public final class FrameImageBinding {
    private final FrameLayout root;

    private FrameImageBinding(FrameLayout root, AppCompatImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    public static FrameImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // parent only supplies layout params here. The view joins it through addView, and only
        // when attach is true.
        View view = inflater.inflate(LayoutIds.frameImage, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static FrameImageBinding bind(View rootView) {
        int viewId = ResourceIds.frameImage;
        AppCompatImageView image = ViewBindings.findChildViewById(rootView, viewId);
        // A missing child fails with a NullPointerException naming the looked-up id. A root that
        // is not a FrameLayout fails on the cast below instead.
        if (image == null) {
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(rootView.getResources().getResourceName(viewId))
            );
        }
        return new FrameImageBinding((FrameLayout) rootView, image);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public final AppCompatImageView imageView;
}
