/*
 * Binds a layout whose root is itself the image view, so root and imageView are the same object
 * and no child lookup is needed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import imageloader.LayoutIds;

public final class ImageViewBinding {
    private final ImageView root;

    private ImageViewBinding(ImageView root, ImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    public static ImageViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View view = inflater.inflate(LayoutIds.imageView, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ImageViewBinding bind(View rootView) {
        // Null input gives a NullPointerException naming the parameter. A non-null view that is
        // not an ImageView fails on the cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        ImageView image = (ImageView) rootView;
        return new ImageViewBinding(image, image);
    }

    public ImageView getRoot() {
        return root;
    }

    public final ImageView imageView;
}
