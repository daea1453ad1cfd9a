/*
 * Edit state for sharing the edited image through one SharingFragment created with the state.
 * Enter refreshes filters, zooms the image in, shows the panel and watermark panel, tracks edit
 * sections and adds the fragment; exit reverses the zoom and panels and refreshes the toolbar and
 * editor controller. Apply asks the fragment to share and leaves the state open; cancel, back and
 * reset finish it.
 */
package edit.state;

import editor.EditState;
import editor.SharingFragment;

import com.tallevan.core.ui.edit.activity.EditActivity;

import app.data.AppPreferences;

import imageloader.Constants;

public final class SharingState extends EditState {
    private final EditActivity activity;
    private final int iconRes;
    private final AppPreferences preferences;
    private final SharingFragment sharingFragment;
    private final int titleRes;

    public SharingState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        this.sharingFragment = new SharingFragment();
        this.titleRes = Constants.sharingTitle;
        this.iconRes = Constants.sharingIcon;
        // Preferences are built once from the activity and used only to count sharing attempts.
        this.preferences = new AppPreferences(editActivity);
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
        // Apply does not call finishState, so the user stays in this state after sharing.
        this.sharingFragment.share();
    }

    @Override
    public void cancel() {
        this.activity.finishState();
    }

    @Override
    public void exit() {
        EditActivity editActivity = this.activity;
        // Exiting zooms out and hides the panel and watermark panel; enter turns them back on.
        editActivity.animateImageZoom(false);
        editActivity.setPanelVisible(false);
        editActivity.refreshToolbar();
        editActivity.toggleWatermarkPanel(false);
        editActivity.refreshEditorController();
    }

    @Override
    public void enter() {
        EditActivity editActivity = this.activity;
        editActivity.refreshFilters();
        editActivity.animateImageZoom(true);
        // Each enter counts one more sharing attempt in the preferences.
        this.preferences.incrementSharingAttempts();
        editActivity.setPanelVisible(true);
        editActivity.toggleWatermarkPanel(true);
        editActivity.trackEditSections();
        // The same fragment instance is added on every enter.
        editActivity.addFragment(this.sharingFragment).commit();
    }

    @Override
    public void back() {
        this.activity.finishState();
    }

    /**
     * Reset keeps no sharing edits to undo, so it only finishes the state like cancel and back.
     */
    @Override
    public void reset() {
        this.activity.finishState();
    }

    @Override
    public String toString() {
        return "SharingState";
    }
}
