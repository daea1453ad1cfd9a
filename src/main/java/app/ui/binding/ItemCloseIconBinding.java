/*
 * Gives typed access to a close ImageButton, a divider View and an ImageView inside a
 * RelativeLayout-rooted item. inflate creates the view against the optional parent and attaches it
 * only on request. It then passes the view to bind, which looks up the three children in order and
 * throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ItemCloseIconBinding {
    private final RelativeLayout rootView;

    public final ImageButton closeButton;

    public final View dividerView;

    public final ImageView iconView;

    private ItemCloseIconBinding(RelativeLayout rootView, ImageButton closeButton, View dividerView,
            ImageView iconView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.dividerView = dividerView;
        this.iconView = iconView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemCloseIconBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params; addView runs only on
        // request and then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(LayoutIds.itemCloseIcon, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ItemCloseIconBinding bind(View view) {
        int i = ResourceIds.closeButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = ResourceIds.dividerView;
            View divider = ViewBindings.findChildViewById(view, i);
            if (divider != null) {
                i = ResourceIds.iconView;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView != null) {
                    // The root is cast only after all three children are found, so a root that is
                    // not a RelativeLayout fails with ClassCastException instead of the
                    // missing-view message.
                    return new ItemCloseIconBinding((RelativeLayout) view, imageButton, divider, imageView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
