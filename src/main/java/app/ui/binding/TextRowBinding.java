/*
 * Gives typed access to three AppCompatTextView labels in a LinearLayout-rooted row. inflate
 * creates the row against an optional parent, adds it only when asked and binds it. bind checks
 * the three labels in order and throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class TextRowBinding {
    private final LinearLayout rootView;

    public final AppCompatTextView labelOne;

    public final AppCompatTextView labelTwo;

    public final AppCompatTextView labelThree;

    /**
     * Not found by an ID lookup: bind fills it with the root, so rowPanel and getRoot() are the
     * same object.
     */
    public final LinearLayout rowPanel;

    private TextRowBinding(LinearLayout rootView, AppCompatTextView labelOne,
            AppCompatTextView labelTwo, AppCompatTextView labelThree, LinearLayout rowPanel) {
        this.rootView = rootView;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.rowPanel = rowPanel;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TextRowBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // attachToRoot false lets viewGroup provide layout params without attaching;
        // attachToParent true with a null viewGroup throws at addView.
        View inflate = layoutInflater.inflate(LayoutIds.textRow, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static TextRowBinding bind(View view) {
        int i = ResourceIds.rowLabelOne;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
        if (appCompatTextView != null) {
            i = ResourceIds.rowLabelTwo;
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
            if (appCompatTextView2 != null) {
                i = ResourceIds.rowLabelThree;
                AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                if (appCompatTextView3 != null) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    // The root is cast only after all three labels exist, then passed twice, as
                    // rootView and as rowPanel. A root that is not a LinearLayout throws
                    // ClassCastException here.
                    return new TextRowBinding(linearLayout, appCompatTextView, appCompatTextView2, appCompatTextView3, linearLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
