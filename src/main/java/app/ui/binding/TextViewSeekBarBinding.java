/*
 * Holds the three child views of TextViewSeekBar's layout. inflate gives the parent to the
 * inflater only for layout params and lets attachToParent decide whether addView runs. bind finds
 * the children and casts the root to RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of TextViewSeekBar's layout: the bar, the mark at the default value and the value text.
 */
public final class TextViewSeekBarBinding {
    private final RelativeLayout rootView;

    public final SeekBar textviewSeekbar;

    /**
     * Kept as plain View, so the label may be any view type.
     */
    public final View textviewSeekbarLabel;

    public final TextView textviewSeekbarText;

    private TextViewSeekBarBinding(RelativeLayout rootView, SeekBar textviewSeekbar,
            View textviewSeekbarLabel, TextView textviewSeekbarText) {
        this.rootView = rootView;
        this.textviewSeekbar = textviewSeekbar;
        this.textviewSeekbarLabel = textviewSeekbarLabel;
        this.textviewSeekbarText = textviewSeekbarText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static TextViewSeekBarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // With attachToParent true, viewGroup must not be null, or addView throws.
        View inflate = layoutInflater.inflate(LayoutIds.textViewSeekBar, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The three views are looked up in order, and i names the first missing one in the exception.
     */
    public static TextViewSeekBarBinding bind(View view) {
        int i = ResourceIds.textviewSeekbar;
        // The SeekBar and TextView casts throw ClassCastException when a found view has another
        // type.
        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(view, i);
        if (seekBar != null) {
            i = ResourceIds.textviewSeekbarLabel;
            View label = ViewBindings.findChildViewById(view, i);
            if (label != null) {
                i = ResourceIds.textviewSeekbarText;
                TextView text = (TextView) ViewBindings.findChildViewById(view, i);
                if (text != null) {
                    // The RelativeLayout cast runs only once all three views are found.
                    return new TextViewSeekBarBinding((RelativeLayout) view, seekBar, label, text);
                }
            }
        }
        // Reached only after a failed lookup. With only the text view missing, i holds
        // textviewSeekbarText here.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
