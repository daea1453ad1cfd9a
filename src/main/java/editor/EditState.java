package editor;

import imageloader.Constants;

import ui.edit.fragment.State;

/**
 * Base of the Java editor states. It is a State, so it goes on EditActivity's one stack; the
 * State hooks call these methods. enter() is the one that runs when the state is pushed (the
 * subclasses add their fragment and lock the layout there) and exit() the one that runs when it
 * is popped (they restore the toolbar and the panel), so onEnter maps to enter() and onExit to
 * exit().
 */
public abstract class EditState extends State {

    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getIconRes() {
        return Constants.confirmIcon;
    }

    public int getColorRes() {
        return 0;
    }

    @Override
    public int getLabelRes() {
        return Constants.closeIcon;
    }

    public void apply() {
    }

    public void cancel() {
    }

    public void exit() {
    }

    public void enter() {
    }

    public void save() {
    }

    public void back() {
    }

    public void reset() {
    }

    /**
     * Runs after a ToolPanelState's panel layout is inflated.
     */
    public void onPanelInflated() {
    }

    @Override
    public final void onConfirm() {
        apply();
    }

    @Override
    public final void onCancel() {
        cancel();
    }

    @Override
    public final void onApply() {
        back();
    }

    @Override
    public final void onDiscard() {
        reset();
    }

    @Override
    public final void onEnter() {
        enter();
    }

    @Override
    public final void onExit() {
        exit();
    }

    /**
     * A state saves its fragment's values when another state goes over it.
     */
    @Override
    public void onPause() {
        save();
    }
}
