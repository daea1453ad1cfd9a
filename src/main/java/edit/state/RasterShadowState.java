/*
 * Edit state that edits the focused raster's shadow through one ShadowFragment. Enter prepares
 * shadow editing, adds the fragment over the current container fragment, shows the panel and locks
 * the layout; exit reverses those steps and fades the watermark. Apply pushes the fragment's
 * adjusted params and reset discards its edits, and both then finish the state.
 */
package edit.state;

import editor.EditState;
import editor.ShadowFragment;

import java.util.Objects;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.Constants;
import imageloader.ResourceIds;

public final class RasterShadowState extends EditState {
    private final EditActivity activity;
    private final int iconRes;
    /**
     * One ShadowFragment per state, reused each time enter adds it.
     */
    private final ShadowFragment shadowFragment = new ShadowFragment();
    private final int titleRes;

    public RasterShadowState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        this.iconRes = Constants.rasterIcon;
        this.titleRes = Constants.rasterTitle;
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
        // The adjusted params are pushed before finishState, so exit runs with the shadow already
        // updated.
        this.shadowFragment.pushAdjustedParams();
        this.activity.finishState();
    }

    @Override
    public void cancel() {
        this.activity.finishState();
    }

    @Override
    public void exit() {
        EditActivity editActivity = this.activity;
        editActivity.refreshToolbar();
        editActivity.setPanelVisible(false);
        editActivity.setLayoutLocked(false);
        editActivity.fadeOutWatermark();
    }

    @Override
    public void enter() {
        EditActivity editActivity = this.activity;
        // Shadow editing is prepared before the fragment is added, so the fragment starts on a
        // prepared editor.
        editActivity.prepareShadowEditing();
        editActivity.addFragment(this.shadowFragment).hide(Objects.requireNonNull(editActivity.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer))).commit();
        editActivity.setPanelVisible(true);
        editActivity.setLayoutLocked(true);
    }

    @Override
    public void back() {
        this.activity.finishState();
    }

    @Override
    public void reset() {
        EditActivity editActivity = this.activity;
        // The value discardEdits returns decides whether the shadow stays visible after the edits
        // are dropped.
        editActivity.setShadowVisible(this.shadowFragment.discardEdits());
        editActivity.finishState();
    }

    @Override
    public String toString() {
        return "RasterShadowState";
    }
}
