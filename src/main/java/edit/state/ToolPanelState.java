/*
 * Base edit state that shows a tool panel inflated into the activity's tool panel container.
 * Subclasses set the layout and the ids that get this state as click listener; toggle inflates and
 * slides the panel in, or slides it out and clears it, and reload re-inflates without animation.
 * Both inflate paths wire the click ids and then call onPanelInflated.
 */
package edit.state;

import editor.EditState;

import android.view.View;
import android.view.ViewGroup;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.IntegerRes;
import imageloader.ResourceIds;

public abstract class ToolPanelState extends EditState implements View.OnClickListener {
    private final EditActivity activity;
    private final long animDuration;
    /**
     * Defaults to empty, so a subclass that sets no ids gets no click listeners.
     */
    private int[] clickIds = new int[0];
    private int layoutRes;

    public ToolPanelState(EditActivity editActivity) {
        super();
        this.activity = editActivity;
        // Read once from a resource and shared by the slide-in and slide-out animations.
        this.animDuration = (long) editActivity.getResources().getInteger(IntegerRes.panelAnimDuration);
    }

    private static final void clearPanel(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
    }

    public void toggle(boolean show) {
        ViewGroup viewGroup = (ViewGroup) this.activity.findViewById(ResourceIds.toolPanel);
        // Old content is removed so a second show does not stack two panels in the container.
        if (show && viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        if (show) {
            // Inflating with the container as root attaches the layout and returns the container,
            // so the id lookups below search the whole panel.
            View panel = this.activity.getLayoutInflater().inflate(getLayoutRes(), viewGroup);
            for (int id : getClickIds()) {
                // Each id must exist in the inflated layout; a missing id makes findViewById
                // return null and this call throw.
                panel.findViewById(id).setOnClickListener(this);
            }
            onPanelInflated();
            // Slides the container back to its resting position after content is in place.
            viewGroup.animate().translationY(0.0f).setDuration(this.animDuration).start();
            return;
        }
        // Slide the panel out, then clear it
        viewGroup.animate().translationY((float) viewGroup.getHeight()).setDuration(this.animDuration).withEndAction(() -> clearPanel(viewGroup)).start();
    }

    protected int[] getClickIds() {
        return this.clickIds;
    }

    protected int getLayoutRes() {
        return this.layoutRes;
    }

    protected final EditActivity getActivity() {
        return this.activity;
    }

    public final void reload() {
        // Same inflate-and-wire steps as toggle(true), but the container keeps its current
        // position with no animation.
        ViewGroup viewGroup = (ViewGroup) this.activity.findViewById(ResourceIds.toolPanel);
        viewGroup.removeAllViews();
        View panel = this.activity.getLayoutInflater().inflate(getLayoutRes(), viewGroup);
        for (int id : getClickIds()) {
            panel.findViewById(id).setOnClickListener(this);
        }
        onPanelInflated();
    }

    protected void setClickIds(int[] clickIds) {
        this.clickIds = clickIds;
    }

    protected void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
}
