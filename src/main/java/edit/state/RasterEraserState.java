/*
 * Edit state that erases from the raster layer with two modes chosen by an EraserFragment switch:
 * eraser strokes or lasso selection. onEnabledChanged swaps the activity between the modes and
 * records the choice, which apply, cancel, exit and reset read. Enter locks the layout, hides the
 * shadow, starts the eraser and installs a new fragment as listener and raster observer; exit
 * undoes those settings for whichever mode is active.
 */
package edit.state;

import editor.EditState;
import editor.EraserFragment;

import java.util.Objects;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.Constants;
import imageloader.ResourceIds;

public final class RasterEraserState extends EditState implements EraserFragment.Listener {
    private final EditActivity activity;
    /**
     * True means eraser mode, false lasso mode; it starts as eraser and is not reset on enter.
     */
    private boolean eraserEnabled = true;
    private EraserFragment eraserFragment;
    private final int iconRes;
    private final int titleRes;

    public RasterEraserState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        this.titleRes = Constants.eraserTitle;
        this.iconRes = Constants.rasterIcon;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        int width;
        EditActivity editActivity = this.activity;
        this.eraserEnabled = enabled;
        EraserFragment fragment = this.eraserFragment;
        if (fragment != null) {
            // Width is 0 until enter has created the fragment.
            width = fragment.getBinding().switchControl.getWidth();
        } else {
            width = 0;
        }
        // Switching to the eraser first clears any lasso and leaves lasso mode, then sets the
        // eraser with a size of 50.
        if (enabled) {
            editActivity.clearLasso();
            editActivity.setLassoMode(false);
            editActivity.setEraserMode(true, width);
            editActivity.setEraserSize(50);
            return;
        }
        editActivity.setEraserMode(false, width);
        editActivity.setLassoMode(true);
    }

    @Override
    public int getIconRes() {
        return this.iconRes;
    }

    @Override
    public int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public void apply() {
        // In lasso mode the pending lasso is cleared before finishing; in eraser mode strokes stay
        // as drawn.
        if (this.eraserEnabled) {
            this.activity.finishState();
            return;
        }
        this.activity.clearLasso();
        this.activity.finishState();
    }

    @Override
    public void cancel() {
        // Cancel takes the last eraser stroke back (eraser) or steps the lasso back (lasso), and
        // finishes only when there was nothing to take back.
        if (this.eraserEnabled) {
            if (!this.activity.undoEraserStroke()) {
                this.activity.finishState();
            }
        } else if (!this.activity.undoLassoStep()) {
            this.activity.finishState();
        }
    }

    @Override
    public void exit() {
        EditActivity editActivity = this.activity;
        editActivity.setLayoutLocked(false);
        editActivity.setShadowVisible(true);
        // The closed panel no longer hears the layer's lasso, which also reports draws off the main thread.
        editActivity.setRasterObserver(null);
        if (this.eraserEnabled) {
            int offset = 0;
            EraserFragment fragment = this.eraserFragment;
            if (fragment != null) {
                // The offset here is twice the switch width, while onEnabledChanged passes the
                // width itself; with no fragment it is 0.
                offset = fragment.getBinding().switchControl.getWidth() * 2;
            }
            editActivity.setEraserMode(false, offset);
        } else {
            editActivity.setLassoMode(false);
        }
        editActivity.refreshToolbar();
    }

    @Override
    public void enter() {
        super.enter();
        EditActivity editActivity = this.activity;
        editActivity.setLayoutLocked(true);
        editActivity.setShadowVisible(false);
        // The eraser is always started with 20 on enter, whatever mode the previous visit left in
        // eraserEnabled.
        editActivity.setEraserMode(true, 20);
        // A new fragment replaces the previous reference on every enter and becomes both the
        // listener target and the raster observer.
        EraserFragment fragment = new EraserFragment();
        this.eraserFragment = fragment;
        fragment.setListener(this);
        editActivity.addFragment(fragment).hide(Objects.requireNonNull(editActivity.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer))).commit();
        editActivity.setRasterObserver(fragment);
    }

    @Override
    public void reset() {
        // Unlike cancel, reset takes back one step and never finishes the state, whatever the undo
        // call returns.
        if (this.eraserEnabled) {
            this.activity.undoEraserStroke();
        } else {
            this.activity.undoLassoStep();
        }
    }

    @Override
    public String toString() {
        return "RasterEraserState";
    }
}
