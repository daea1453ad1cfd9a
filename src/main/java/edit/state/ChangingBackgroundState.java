/*
 * Edit state whose panel offers background choices. Enter refreshes filters, shows the panel and
 * adds an ActionButtonsFragment that calls back into this state; openBackgrounds, takePhoto and
 * openGallery forward to the matching EditActivity actions. Cancel, back and reset all end the
 * state through finishState, and exit then hides the panel and refreshes the toolbar and editor
 * controller.
 */
package edit.state;

import ui.edit.fragment.ActionButtonsFragment;
import editor.EditState;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.Constants;

public final class ChangingBackgroundState extends EditState implements ActionButtonsFragment.ActionListener {
    private final EditActivity activity;
    private final int titleRes;

    public ChangingBackgroundState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        this.titleRes = Constants.sharingTitle;
    }

    @Override
    public int getTitleRes() {
        return this.titleRes;
    }

    /**
     * Action-button callbacks hand straight to the activity; the state keeps no selection of its
     * own.
     */
    @Override
    public void openBackgrounds() {
        this.activity.openBackgrounds();
    }

    @Override
    public void takePhoto() {
        this.activity.openCamera();
    }

    @Override
    public void openGallery() {
        this.activity.openGalleryChooser();
    }

    @Override
    public void cancel() {
        this.activity.finishState();
    }

    /**
     * Undoes the panel visibility that enter turned on, then refreshes the toolbar and editor
     * controller for whichever state follows.
     */
    @Override
    public void exit() {
        EditActivity editActivity = this.activity;
        editActivity.setPanelVisible(false);
        editActivity.refreshToolbar();
        editActivity.refreshEditorController();
    }

    @Override
    public void enter() {
        // Each enter adds a new ActionButtonsFragment with this state as its listener.
        EditActivity editActivity = this.activity;
        editActivity.refreshFilters();
        editActivity.setPanelVisible(true);
        // Default-arguments constructor: mask 2 leaves the second argument at its default
        editActivity.addFragment(new ActionButtonsFragment(this, 0, 2, null)).commit();
    }

    /**
     * Back leaves the state exactly as cancel and reset do.
     */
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
