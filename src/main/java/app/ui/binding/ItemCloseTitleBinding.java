/*
 * Gives typed access to a close ImageButton, a title TextView and an ImageView in a
 * RelativeLayout-rooted item. inflate attaches the new view to a parent if asked, then binds it.
 * bind checks the three children in order and throws with the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ItemCloseTitleBinding {
    private final RelativeLayout rootView;

    public final ImageButton closeButton;

    public final TextView titleText;

    public final ImageView iconView;

    private ItemCloseTitleBinding(RelativeLayout rootView, ImageButton closeButton,
            TextView titleText, ImageView iconView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.iconView = iconView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemCloseTitleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        View inflate = layoutInflater.inflate(LayoutIds.itemCloseTitle, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ItemCloseTitleBinding bind(View view) {
        // The close button and icon IDs, closeButton and iconView, are the same ones
        // ItemCloseIconBinding looks up; the middle lookup here uses itemTitle instead of
        // dividerView.
        int i = ResourceIds.closeButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            // Example: a layout without itemTitle leaves i at ResourceIds.itemTitle, so the
            // exception names that resource and the iconView lookup never runs.
            i = ResourceIds.itemTitle;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                i = ResourceIds.iconView;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView != null) {
                    // The RelativeLayout cast comes after every lookup, so a wrong root class
                    // throws ClassCastException only once all three children exist.
                    return new ItemCloseTitleBinding((RelativeLayout) view, imageButton, textView, imageView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
