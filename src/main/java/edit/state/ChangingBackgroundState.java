package edit.state;

import editor.BackgroundFragment;
import editor.EditState;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.Constants;

public final class ChangingBackgroundState extends EditState implements BackgroundFragment.Listener {
    private final EditActivity activity;
    private final int titleRes;

    public ChangingBackgroundState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        // Reuses the sharing title resource.
        this.titleRes = Constants.sharingTitle;
    }

    @Override
    public int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public void onBackgroundChanged() {
        this.activity.openBackgrounds();
    }

    @Override
    public void onColorChanged() {
        this.activity.openCamera();
    }

    @Override
    public void onOpacityChanged() {
        this.activity.openGalleryChooser();
    }

    @Override
    public void cancel() {
        this.activity.finishState();
    }

    @Override
    public void enter() {
        EditActivity editActivity = this.activity;
        editActivity.setPanelVisible(false);
        editActivity.refreshToolbar();
        editActivity.refreshEditorController();
    }

    @Override
    public void exit() {
        // Each exit adds a new BackgroundFragment with this state as its listener.
        EditActivity editActivity = this.activity;
        editActivity.refreshFilters();
        editActivity.setPanelVisible(true);
        // Default-arguments constructor: mask 2 leaves the second argument at its default
        editActivity.addFragment(new BackgroundFragment(this, 0, 2, null)).i();
    }

    @Override
    public void back() {
        this.activity.finishState();
    }

    @Override
    public void reset() {
        this.activity.finishState();
    }

    @Override
    public String toString() {
        return "ChangingBackgroundState";
    }
}
