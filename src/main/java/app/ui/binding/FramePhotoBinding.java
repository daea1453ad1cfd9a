/*
 * Binds a FrameLayout holding one required image view. It follows the same inflate-then-bind path
 * as the other bindings and adds a shortcut that inflates with no parent.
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

// FrameLayout with a single image view.
public final class FramePhotoBinding {
    private final FrameLayout root;

    private FramePhotoBinding(FrameLayout root, AppCompatImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    /**
     * With a null parent and attach false, the view is built without parent layout params and is
     * never added. The addView branch is therefore never reached with the null parent.
     */
    public static FramePhotoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FramePhotoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View view = inflater.inflate(LayoutIds.framePhoto, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static FramePhotoBinding bind(View rootView) {
        int viewId = ResourceIds.framePhotoImage;
        AppCompatImageView image = ViewBindings.findChildViewById(rootView, viewId);
        // Fails with the resource name of the image id when no such child exists. A root of
        // another type fails on the cast that follows.
        if (image == null) {
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(rootView.getResources().getResourceName(viewId))
            );
        }
        return new FramePhotoBinding((FrameLayout) rootView, image);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public final AppCompatImageView imageView;
}
