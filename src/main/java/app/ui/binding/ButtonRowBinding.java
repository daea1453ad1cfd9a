/*
 * Wraps a LinearLayout row and the five image buttons inside it, so callers reach each button
 * through a final field instead of repeating lookups. Callers either inflate the row layout, which
 * then calls bind, or call bind on a view they already have. Both paths end in the same ordered
 * lookup and produce an object whose references never change afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

// Group of image buttons.
public final class ButtonRowBinding {
    private final LinearLayout root;

    /**
     * Private, so an instance can only come from bind, which has already checked that every
     * argument is non-null.
     */
    private ButtonRowBinding(
            LinearLayout root,
            ImageButton firstButton,
            ImageButton secondButton,
            ImageButton thirdButton,
            ImageButton fourthButton,
            ImageButton fifthButton
    ) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
    }

    public static ButtonRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Passing parent with attachToRoot false lets the inflater build layout params from the
        // parent without adding the view to it. The optional addView below does the attaching
        // instead, so attach true with a null parent fails there.
        View view = inflater.inflate(LayoutIds.buttonRow, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ButtonRowBinding bind(View rootView) {
        // viewId is reassigned before each lookup, so on failure it holds the id that was missing.
        // For example, if the first two buttons are present and the third is absent, the message
        // names the third button's resource.
        int viewId = ResourceIds.firstButton;
        ImageButton first = ViewBindings.findChildViewById(rootView, viewId);
        if (first != null) {
            viewId = ResourceIds.secondButton;
            ImageButton second = ViewBindings.findChildViewById(rootView, viewId);
            if (second != null) {
                viewId = ResourceIds.thirdButton;
                ImageButton third = ViewBindings.findChildViewById(rootView, viewId);
                if (third != null) {
                    viewId = ResourceIds.fourthButton;
                    ImageButton fourth = ViewBindings.findChildViewById(rootView, viewId);
                    if (fourth != null) {
                        viewId = ResourceIds.fifthButton;
                        ImageButton fifth = ViewBindings.findChildViewById(rootView, viewId);
                        if (fifth != null) {
                            // Reached only when all five lookups succeeded. The root cast throws
                            // ClassCastException if the bound view is not a LinearLayout.
                            return new ButtonRowBinding(
                                    (LinearLayout) rootView,
                                    first,
                                    second,
                                    third,
                                    fourth,
                                    fifth
                            );
                        }
                    }
                }
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(viewId))
        );
    }

    public LinearLayout getRoot() {
        return root;
    }

    public final ImageButton firstButton;
    public final ImageButton secondButton;
    public final ImageButton thirdButton;
    public final ImageButton fourthButton;
    public final ImageButton fifthButton;
}
