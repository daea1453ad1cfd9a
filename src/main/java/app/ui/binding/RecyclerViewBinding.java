/*
 * Binds a layout whose root is a RecyclerView and hands back that one view as both root and
 * recyclerView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import imageloader.LayoutIds;

public final class RecyclerViewBinding {
    private final RecyclerView root;

    private RecyclerViewBinding(RecyclerView root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflated detached. addView attaches it only on request, and that step needs a non-null
        // parent.
        View view = inflater.inflate(LayoutIds.recyclerView, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RecyclerViewBinding bind(View rootView) {
        // Rejects null with a NullPointerException naming the parameter. Any other root that is
        // not a RecyclerView fails on the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        RecyclerView recycler = (RecyclerView) rootView;
        return new RecyclerViewBinding(recycler, recycler);
    }

    public RecyclerView getRoot() {
        return root;
    }

    public final RecyclerView recyclerView;
}
