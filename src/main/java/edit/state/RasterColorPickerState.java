/*
 * Edit state that opens a colour picker for the raster layer in focus, seeded with that layer's
 * template colour. Enter runs the base enter, then adds the picker and hides the fragment the
 * container already holds; exit runs the base exit and refreshes the toolbar.
 */
package edit.state;

import editor.ColorPickerFragment;
import editor.EditState;

import java.util.Objects;

import androidx.fragment.app.FragmentTransaction;

import com.tallevan.core.ui.edit.activity.EditActivity;
import com.tallevan.core.view.RasterContentView;

import imageloader.Constants;
import imageloader.ResourceIds;

/**
 * Apply and cancel only finish the state; each enter builds a new ColorPickerFragment.
 */
public final class RasterColorPickerState extends EditState {
    private final EditActivity activity;
    private final int iconRes;

    public RasterColorPickerState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        this.iconRes = Constants.rasterIcon;
    }

    @Override
    public int getIconRes() {
        return this.iconRes;
    }

    @Override
    public void apply() {
        this.activity.finishState();
    }

    @Override
    public void cancel() {
        this.activity.finishState();
    }

    @Override
    public void exit() {
        super.exit();
        this.activity.refreshToolbar();
    }

    @Override
    public void enter() {
        super.enter();
        EditActivity editActivity = this.activity;
        ColorPickerFragment colorPicker = new ColorPickerFragment(editActivity);
        RasterContentView rasterViewInFocus = editActivity.getBinding().editorView.getRasterViewInFocus();
        // Entering with no raster in focus throws NullPointerException here, before any fragment
        // is added.
        Objects.requireNonNull(rasterViewInFocus);
        FragmentTransaction transaction = editActivity.addFragment(colorPicker.withColor(rasterViewInFocus.getParams().getTemplateColor()));
        // The lookup runs before commit, so it finds the fragment already in the container; if
        // there is none, requireNonNull throws.
        transaction.hide(Objects.requireNonNull(editActivity.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer))).commit();
    }

    @Override
    public void back() {
        this.activity.finishState();
    }

    @Override
    public String toString() {
        return "RasterColorPickerState";
    }
}
