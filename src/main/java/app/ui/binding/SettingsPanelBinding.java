/*
 * Gives typed access to a custom switch, a custom seek bar, two circle buttons and a
 * ConstraintLayout panel inside a RelativeLayout root. inflate makes the view against an optional
 * parent, attaches it only on request and binds it. bind checks five child IDs in order and throws
 * with the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tallevan.core.ui.activity.CustomSwitch;
import com.tallevan.core.ui.edit.views.CircleButton;
import com.tallevan.core.view.CustomSeekBar;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class SettingsPanelBinding {
    private final RelativeLayout rootView;

    public final CustomSwitch switchControl;

    public final CustomSeekBar seekBar;

    public final CircleButton circleButtonOne;

    /**
     * An inner ConstraintLayout found by ResourceIds.layoutPanel; it is a separate child, distinct
     * from the RelativeLayout root.
     */
    public final ConstraintLayout layoutPanel;

    public final CircleButton circleButtonTwo;

    private SettingsPanelBinding(RelativeLayout rootView, CustomSwitch switchControl,
            CustomSeekBar seekBar, CircleButton circleButtonOne, ConstraintLayout layoutPanel,
            CircleButton circleButtonTwo) {
        this.rootView = rootView;
        this.switchControl = switchControl;
        this.seekBar = seekBar;
        this.circleButtonOne = circleButtonOne;
        this.layoutPanel = layoutPanel;
        this.circleButtonTwo = circleButtonTwo;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static SettingsPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // attachToRoot false gives the root layout params from viewGroup without adding it;
        // addView runs only when attachToParent is true and then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(LayoutIds.settingsPanel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static SettingsPanelBinding bind(View view) {
        int i = ResourceIds.switchControl;
        CustomSwitch customSwitch = (CustomSwitch) ViewBindings.findChildViewById(view, i);
        if (customSwitch != null) {
            // Each lookup casts to a specific custom class, so a view of another class under these
            // IDs throws ClassCastException rather than the missing-view error.
            i = ResourceIds.seekBar;
            CustomSeekBar customSeekBar = (CustomSeekBar) ViewBindings.findChildViewById(view, i);
            if (customSeekBar != null) {
                i = ResourceIds.circleButtonOne;
                CircleButton circleButton = (CircleButton) ViewBindings.findChildViewById(view, i);
                if (circleButton != null) {
                    i = ResourceIds.layoutPanel;
                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                    if (constraintLayout != null) {
                        i = ResourceIds.circleButtonTwo;
                        CircleButton circleButton2 = (CircleButton) ViewBindings.findChildViewById(view, i);
                        if (circleButton2 != null) {
                            // The two CircleButton arguments share a type, so circleButton and
                            // circleButton2 must stay in the order of circleButtonOne and
                            // circleButtonTwo. The root cast happens only after all five lookups.
                            return new SettingsPanelBinding((RelativeLayout) view, customSwitch,
                                    customSeekBar, circleButton, constraintLayout, circleButton2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
