/*
 * Gives typed access to a close ImageButton, three ImageViews and a divider View in a
 * RelativeLayout-rooted item. inflate builds the view against an optional parent and adds it only
 * when asked. It then passes the view to bind, which looks up five children in a fixed order and
 * throws naming the first one absent.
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

public final class ItemThreeIconBinding {
    private final RelativeLayout rootView;

    public final ImageButton closeButton;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final View dividerView;

    /**
     * Filled from the ResourceIds.iconView lookup, the last one bind performs, not from an ID that
     * matches this field's name.
     */
    public final ImageView imageThree;

    private ItemThreeIconBinding(RelativeLayout rootView, ImageButton closeButton,
            ImageView imageOne, ImageView imageTwo, View dividerView, ImageView imageThree) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.dividerView = dividerView;
        this.imageThree = imageThree;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemThreeIconBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Inflating against viewGroup with attachToRoot false gives the root the parent's layout
        // params without attaching it; attachToParent true with a null viewGroup throws at
        // addView.
        View inflate = layoutInflater.inflate(LayoutIds.itemThreeIcon, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ItemThreeIconBinding bind(View view) {
        int i = ResourceIds.closeButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = ResourceIds.itemImageOne;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = ResourceIds.itemImageTwo;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView2 != null) {
                    i = ResourceIds.dividerView;
                    // The divider is not cast, so any view class with the dividerView ID passes.
                    // It goes into the constructor's fifth parameter, between imageTwo and
                    // imageThree.
                    View divider = ViewBindings.findChildViewById(view, i);
                    if (divider != null) {
                        i = ResourceIds.iconView;
                        ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                        if (imageView3 != null) {
                            // Argument order follows the constructor, where imageOne, imageTwo and
                            // imageThree share a type, so a swap would compile and put views in
                            // the wrong fields. The root cast runs only after all five lookups.
                            return new ItemThreeIconBinding((RelativeLayout) view, imageButton, imageView, imageView2,
                                    divider, imageView3);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
