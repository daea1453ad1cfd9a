/*
 * Gives typed access to a back ImageButton and two RecyclerViews inside a RelativeLayout root.
 * inflate creates the view against an optional parent and adds it only on request. It then hands
 * the view to bind, which checks the three children in order and throws naming the first missing
 * one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class RecyclerPairBinding {
    private final RelativeLayout rootView;

    public final ImageButton backButton;

    /**
     * Holds the list found by ResourceIds.listOne. The constructor takes it as listOne and stores
     * it under this name, while the second list keeps the name listTwo.
     */
    public final RecyclerView recyclerView;

    public final RecyclerView listTwo;

    private RecyclerPairBinding(RelativeLayout rootView, ImageButton backButton,
            RecyclerView listOne, RecyclerView listTwo) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.recyclerView = listOne;
        this.listTwo = listTwo;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static RecyclerPairBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        View inflate = layoutInflater.inflate(LayoutIds.recyclerPair, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RecyclerPairBinding bind(View view) {
        int i = ResourceIds.backButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = ResourceIds.listOne;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
            if (recyclerView != null) {
                i = ResourceIds.listTwo;
                RecyclerView recyclerView2 = (RecyclerView) ViewBindings.findChildViewById(view, i);
                if (recyclerView2 != null) {
                    // The two lists share a type, so recyclerView and then recyclerView2 must
                    // match listOne and then listTwo in the constructor; the root cast comes last.
                    return new RecyclerPairBinding((RelativeLayout) view, imageButton, recyclerView, recyclerView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
