/*
 * Finds the editor layout's eighteen views once and keeps them as typed public fields. inflate
 * inflates the layout and hands it to bind. bind fills an array by looking up each id in a fixed
 * order, and the private constructor casts each slot to its field's type by index. The ids array
 * and the constructor's indices must stay aligned, because slot i of one is read as slot i of the
 * other.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tallevan.core.R;
import com.tallevan.core.ui.edit.activity.NewTextEditText;
import com.tallevan.core.ui.edit.views.ImageHolderFrameLayout;
import com.tallevan.core.view.ContentHolderFrameLayout;
import com.tallevan.core.view.CropImageView;
import com.tallevan.core.view.EditFragmentLayout;

import imageloader.LayoutIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the editor's layout (edit_activity); its root is a ConstraintLayout.
 */
public final class EditActivityBinding {
    private final ConstraintLayout rootView;

    public final EditFragmentLayout editLayout;

    public final ImageHolderFrameLayout imageHolder;

    public final CropImageView resultImage;

    /**
     * Looked up by R.id.content_holder, which is slot 3 in bind's array.
     */
    public final ContentHolderFrameLayout editorView;

    public final ImageView watermark;

    public final View imageBlackoutLayer;

    public final ImageButton buttonUp;

    public final ImageButton buttonAction;

    public final ImageButton buttonExtra1Action;

    public final ImageButton buttonExtra2Action;

    public final TextView stateTitle;

    public final NewTextEditText textInput;

    public final FrameLayout toolPanel;

    public final FrameLayout fragmentContainer;

    public final FrameLayout toolContainer;

    public final FrameLayout textStyleContainer;

    public final Space saveButtonStartAnchor;

    public final Space saveButtonEndAnchor;

    /**
     * Each cast relies on views[i] having come from ids[i]. If a found view has another type, for
     * example content_holder not being a ContentHolderFrameLayout, the cast for slot 3 throws
     * ClassCastException.
     */
    private EditActivityBinding(ConstraintLayout rootView, View[] views) {
        this.rootView = rootView;
        this.editLayout = (EditFragmentLayout) views[0];
        this.imageHolder = (ImageHolderFrameLayout) views[1];
        this.resultImage = (CropImageView) views[2];
        this.editorView = (ContentHolderFrameLayout) views[3];
        this.watermark = (ImageView) views[4];
        // Kept as plain View, so this slot accepts any view type.
        this.imageBlackoutLayer = views[5];
        this.buttonUp = (ImageButton) views[6];
        this.buttonAction = (ImageButton) views[7];
        this.buttonExtra1Action = (ImageButton) views[8];
        this.buttonExtra2Action = (ImageButton) views[9];
        this.stateTitle = (TextView) views[10];
        this.textInput = (NewTextEditText) views[11];
        this.toolPanel = (FrameLayout) views[12];
        this.fragmentContainer = (FrameLayout) views[13];
        this.toolContainer = (FrameLayout) views[14];
        this.textStyleContainer = (FrameLayout) views[15];
        this.saveButtonStartAnchor = (Space) views[16];
        this.saveButtonEndAnchor = (Space) views[17];
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflated with no parent and not attached, so the caller must attach the root itself.
     */
    public static EditActivityBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(LayoutIds.editActivity, null, false));
    }

    /**
     * The view is cast to ConstraintLayout, which throws ClassCastException for any other root.
     * The exception names the first id not found.
     */
    public static EditActivityBinding bind(View view) {
        int[] ids = {R.id.edit_layout, R.id.image_holder, R.id.result_image, R.id.content_holder,
                R.id.watermark, R.id.image_blackout_layer, R.id.button_up, R.id.button_action,
                R.id.button_extra_1_action, R.id.button_extra_2_action, R.id.state_title,
                R.id.text_input, R.id.tool_panel, R.id.fragment_container, R.id.tool_container,
                R.id.text_style_container, R.id.save_button_start_anchor,
                R.id.save_button_end_anchor};
        // Sized from ids, so the loop and the constructor cover the same eighteen slots.
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Searches the root's descendants for the id, giving null when none matches.
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // The first miss stops the loop. With tool_panel absent, i is 12 and the later ids
                // are never tried.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        // This cast runs only after every lookup succeeded, so a missing view is reported before a
        // wrong root type.
        return new EditActivityBinding((ConstraintLayout) view, views);
    }
}
