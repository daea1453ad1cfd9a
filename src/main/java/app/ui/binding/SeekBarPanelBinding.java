/*
 * Gives typed access to the children of a LinearLayout-rooted panel: six ImageViews, a
 * RecyclerView and a TextViewSeekBar. inflate creates the panel against an optional parent,
 * attaches it only on request, then binds it. bind checks eight child IDs in a fixed order, each
 * nested so it runs only after the previous one succeeded. When a child is absent, it throws
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.core.view.TextViewSeekBar;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class SeekBarPanelBinding {
    private final LinearLayout rootView;

    /**
     * imageOne through imageSix come from panelImageOne through panelImageSix. The list sits
     * between imageOne and imageTwo, both in the lookup order and in the constructor.
     */
    public final ImageView imageOne;

    public final RecyclerView listView;

    public final ImageView imageTwo;

    public final ImageView imageThree;

    public final ImageView imageFour;

    public final ImageView imageFive;

    public final ImageView imageSix;

    /**
     * Typed as TextViewSeekBar, so the view under panelSeekBar must be that class or a subclass,
     * or bind throws ClassCastException.
     */
    public final TextViewSeekBar seekBar;

    private SeekBarPanelBinding(LinearLayout rootView, ImageView imageOne, RecyclerView listView,
            ImageView imageTwo, ImageView imageThree, ImageView imageFour, ImageView imageFive,
            ImageView imageSix, TextViewSeekBar seekBar) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.listView = listView;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
        this.imageSix = imageSix;
        this.seekBar = seekBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SeekBarPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // With attachToRoot false the parent only supplies layout params; attachToParent true with
        // a null viewGroup throws at addView.
        View inflate = layoutInflater.inflate(LayoutIds.seekBarPanel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static SeekBarPanelBinding bind(View view) {
        // i holds the ID being looked up. If, say, panelImageFour is missing, i equals
        // ResourceIds.panelImageFour when the chain falls through, and the message names it.
        int i = ResourceIds.panelImageOne;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = ResourceIds.panelList;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
            if (recyclerView != null) {
                i = ResourceIds.panelImageTwo;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView2 != null) {
                    i = ResourceIds.panelImageThree;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (imageView3 != null) {
                        i = ResourceIds.panelImageFour;
                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, i);
                        if (imageView4 != null) {
                            i = ResourceIds.panelImageFive;
                            ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, i);
                            if (imageView5 != null) {
                                i = ResourceIds.panelImageSix;
                                ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(view, i);
                                if (imageView6 != null) {
                                    i = ResourceIds.panelSeekBar;
                                    TextViewSeekBar textViewSeekBar = (TextViewSeekBar) ViewBindings.findChildViewById(view, i);
                                    if (textViewSeekBar != null) {
                                        // The root cast happens last, so a layout whose root is
                                        // not a LinearLayout passes all the lookups and then fails
                                        // with ClassCastException. Six of the arguments are
                                        // ImageViews, so their order must match the constructor
                                        // exactly.
                                        return new SeekBarPanelBinding((LinearLayout) view, imageView, recyclerView, imageView2,
                                                imageView3, imageView4, imageView5, imageView6, textViewSeekBar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
