/*
 * Binds a RelativeLayout that holds a LinearLayout container, a RecyclerView, a seek bar and five
 * image views, all required. bind checks them one after another in that order and returns only
 * when all eight are found. inflate builds the list layout first and then hands it to bind. The
 * binding keeps no other state, and every field is fixed at construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

// List area with a seek bar and several image views
public final class RelativeListBinding {
    private final RelativeLayout root;

    /**
     * Private, so instances come only from bind, where each argument has already been checked
     * against null.
     */
    private RelativeListBinding(
            RelativeLayout root,
            LinearLayout container,
            RecyclerView recyclerView,
            AppCompatSeekBar seekBar,
            AppCompatImageView imageOne,
            AppCompatImageView imageTwo,
            AppCompatImageView imageThree,
            AppCompatImageView imageFour,
            AppCompatImageView imageFive
    ) {
        this.root = root;
        this.container = container;
        this.recyclerView = recyclerView;
        this.seekBar = seekBar;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
    }

    public static RelativeListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false, so parent contributes only layout params. The addView that
        // follows does the attaching when asked, and it needs a non-null parent.
        View view = inflater.inflate(LayoutIds.relativeList, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RelativeListBinding bind(View rootView) {
        // viewId tracks the current lookup and is overwritten at each step. When the chain stops,
        // it holds the id that was being searched.
        int viewId = ResourceIds.listContainer;
        LinearLayout container = ViewBindings.findChildViewById(rootView, viewId);
        if (container != null) {
            viewId = ResourceIds.listRecyclerView;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, viewId);
            if (recycler != null) {
                viewId = ResourceIds.listSeekBar;
                AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, viewId);
                if (seekBar != null) {
                    viewId = ResourceIds.listImageOne;
                    AppCompatImageView imageOne = ViewBindings.findChildViewById(rootView, viewId);
                    if (imageOne != null) {
                        viewId = ResourceIds.listImageTwo;
                        AppCompatImageView imageTwo = ViewBindings.findChildViewById(rootView, viewId);
                        if (imageTwo != null) {
                            viewId = ResourceIds.listImageThree;
                            AppCompatImageView imageThree = ViewBindings.findChildViewById(rootView, viewId);
                            if (imageThree != null) {
                                viewId = ResourceIds.listImageFour;
                                AppCompatImageView imageFour = ViewBindings.findChildViewById(rootView, viewId);
                                if (imageFour != null) {
                                    viewId = ResourceIds.listImageFive;
                                    AppCompatImageView imageFive = ViewBindings.findChildViewById(rootView, viewId);
                                    if (imageFive != null) {
                                        // All eight children were found. The root cast throws
                                        // ClassCastException if the bound view is not a
                                        // RelativeLayout.
                                        return new RelativeListBinding(
                                                (RelativeLayout) rootView,
                                                container,
                                                recycler,
                                                seekBar,
                                                imageOne,
                                                imageTwo,
                                                imageThree,
                                                imageFour,
                                                imageFive
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Example: if the container, list, seek bar and the first two images are present but
        // imageThree is absent, the nested checks stop at the third image and the message names
        // that id's resource.
        throw new NullPointerException(
                "Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(viewId))
        );
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Found by id below the root, whereas getRoot returns the RelativeLayout itself.
     */
    public final LinearLayout container;
    public final RecyclerView recyclerView;
    public final AppCompatSeekBar seekBar;
    public final AppCompatImageView imageOne;
    public final AppCompatImageView imageTwo;
    public final AppCompatImageView imageThree;
    public final AppCompatImageView imageFour;
    public final AppCompatImageView imageFive;
}
