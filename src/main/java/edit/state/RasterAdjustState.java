/*
 * Edit state that adjusts the raster layer in focus through one AdjustFragment. Enter adds the
 * fragment over the current container fragment, shows the panel and locks the layout; exit
 * reverses those steps and fades the watermark. Apply commits the fragment's changes and clears
 * the focused raster's template colour, reset discards them, and both then finish the state; save
 * delegates to the fragment.
 */
package edit.state;

import editor.AdjustFragment;
import editor.EditState;

import java.util.Objects;

import com.tallevan.core.ui.edit.activity.EditActivity;
import com.tallevan.core.view.RasterContentView;

import imageloader.Constants;
import imageloader.ResourceIds;

public final class RasterAdjustState extends EditState {
    private final EditActivity activity;
    private final int colorRes;
    /**
     * One fragment per state, reused each time enter adds it.
     */
    private AdjustFragment adjustFragment = new AdjustFragment();
    private final int iconRes;
    private final int titleRes;

    public RasterAdjustState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        this.titleRes = Constants.rasterTitle;
        this.iconRes = Constants.rasterIcon;
        this.colorRes = Constants.adjustColor;
    }

    @Override
    public int getIconRes() {
        return this.iconRes;
    }

    @Override
    public int getColorRes() {
        return this.colorRes;
    }

    @Override
    public int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public void apply() {
        // The fragment applies its edits before the template colour is cleared, so the cleared
        // value is the final one.
        this.adjustFragment.apply();
        RasterContentView rasterViewInFocus = this.activity.getBinding().editorView.getRasterViewInFocus();
        RasterContentView.Params params = null;
        if (rasterViewInFocus != null) {
            params = rasterViewInFocus.getParams();
        }
        // Throws NullPointerException when no raster is in focus, before finishState is reached.
        Objects.requireNonNull(params);
        params.setTemplateColor(0);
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
        // findFragmentById runs before commit, so it returns the fragment the container already
        // holds, which is hidden behind the adjust fragment; with none, requireNonNull throws.
        editActivity.addFragment(this.adjustFragment).hide(Objects.requireNonNull(editActivity.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer))).commit();
        this.activity.setPanelVisible(true);
        this.activity.setLayoutLocked(true);
    }

    @Override
    public void save() {
        this.adjustFragment.save();
    }

    @Override
    public void back() {
        this.activity.finishState();
    }

    @Override
    public void reset() {
        // Fragment edits are discarded before the state ends, so exit sees the restored values.
        this.adjustFragment.reset();
        this.activity.finishState();
    }

    @Override
    public String toString() {
        return "RasterAdjustContentState";
    }
}
