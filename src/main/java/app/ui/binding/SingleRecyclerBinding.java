/*
 * Binds a layout that is just a RecyclerView and returns it as both root and recyclerView. inflate
 * follows the same order as the sibling bindings: a detached inflate, an optional addView, then
 * bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import imageloader.LayoutIds;

public final class SingleRecyclerBinding {
    private final RecyclerView root;

    private SingleRecyclerBinding(RecyclerView root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    public static SingleRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View view = inflater.inflate(LayoutIds.singleRecycler, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static SingleRecyclerBinding bind(View rootView) {
        // Null gives a NullPointerException naming rootView, while a view of another type fails
        // with ClassCastException at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        RecyclerView recycler = (RecyclerView) rootView;
        return new SingleRecyclerBinding(recycler, recycler);
    }

    public RecyclerView getRoot() {
        return root;
    }

    public final RecyclerView recyclerView;
}
