/*
 * Binds a ConstraintLayout panel with two required image views, reached by inflating the panel
 * layout or by binding an existing root. Both images are looked up in order and stored as final
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

// Panel with two image views.
public final class TwoImageBinding {
    private final ConstraintLayout root;

    private TwoImageBinding(
            ConstraintLayout root,
            AppCompatImageView firstImage,
            AppCompatImageView secondImage
    ) {
        this.root = root;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static TwoImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The parent is passed only so the inflater can build layout params from it. The view is
        // added to parent only when attach is true.
        View view = inflater.inflate(LayoutIds.twoImage, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static TwoImageBinding bind(View rootView) {
        int viewId = ResourceIds.firstImage;
        AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, viewId);
        if (firstImage != null) {
            viewId = ResourceIds.secondImage;
            AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, viewId);
            if (secondImage != null) {
                return new TwoImageBinding((ConstraintLayout) rootView, firstImage, secondImage);
            }
        }

        // viewId names the lookup that failed. If the first image is missing, the second is never
        // searched and the message names the first.
        throw new NullPointerException(
                "Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(viewId))
        );
    }

    public final AppCompatImageView firstImage;
    public final AppCompatImageView secondImage;
}
