/*
 * Wraps a layout whose root is itself a RecyclerView and exposes that one view both through
 * getRoot() and as recyclerView; no child lookups are made.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import imageloader.LayoutIds;

public final class RecyclerBinding {
    private final RecyclerView rootView;

    public final RecyclerView recyclerView;

    private RecyclerBinding(RecyclerView rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRoot() {
        return rootView;
    }

    public static RecyclerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // attachToRoot false lets viewGroup supply layout params; attaching happens only on
        // request.
        View inflate = layoutInflater.inflate(LayoutIds.recycler, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RecyclerBinding bind(View view) {
        // The only check is for null, which throws NullPointerException("rootView"); a root of
        // another class fails the cast with ClassCastException.
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view;
            return new RecyclerBinding(recyclerView, recyclerView);
        }
        throw new NullPointerException("rootView");
    }
}
