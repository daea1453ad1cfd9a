/*
 * Binds a LinearLayout holding two RecyclerViews, either by inflating the two-list layout or by
 * wrapping a view that is already inflated, and exposes both lists as final fields. The first list
 * is looked up before the second, and the first one missing stops the search.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

public final class DualRecyclerBinding {
    private final LinearLayout root;

    private DualRecyclerBinding(LinearLayout root, RecyclerView firstRecyclerView, RecyclerView secondRecyclerView) {
        this.root = root;
        this.firstRecyclerView = firstRecyclerView;
        this.secondRecyclerView = secondRecyclerView;
    }

    public static DualRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflates without attaching, so parent only supplies layout params. Attaching is done by
        // addView, and only when requested.
        View view = inflater.inflate(LayoutIds.dualRecycler, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static DualRecyclerBinding bind(View rootView) {
        int viewId = ResourceIds.firstRecyclerView;
        RecyclerView first = ViewBindings.findChildViewById(rootView, viewId);
        if (first != null) {
            viewId = ResourceIds.secondRecyclerView;
            RecyclerView second = ViewBindings.findChildViewById(rootView, viewId);
            if (second != null) {
                return new DualRecyclerBinding((LinearLayout) rootView, first, second);
            }
        }

        // viewId still holds the id whose lookup returned null, so the message names that list.
        // For example, if only the first list was found, it names the second.
        throw new NullPointerException(
                "Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(viewId))
        );
    }

    public LinearLayout getRoot() {
        return root;
    }

    public final RecyclerView firstRecyclerView;
    public final RecyclerView secondRecyclerView;
}
