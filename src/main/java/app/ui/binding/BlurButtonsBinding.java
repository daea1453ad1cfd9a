/*
 * Gives typed access to three Button children of an already inflated view whose root is a
 * BlurView. bind looks the buttons up in order and creates the instance only when all three exist;
 * otherwise it throws with the name of the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import eightbitlab.com.blurview.BlurView;

import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class BlurButtonsBinding {
    private final BlurView rootView;

    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    private BlurButtonsBinding(BlurView rootView, Button firstButton, Button secondButton,
            Button thirdButton) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    public BlurView getRoot() {
        return rootView;
    }

    public static BlurButtonsBinding bind(View view) {
        // i is reassigned before each lookup, so on failure the message names the view that was
        // missing; for example, a null second button leaves i at blurSecondButton.
        int i = ResourceIds.blurFirstButton;
        Button button = (Button) ViewBindings.findChildViewById(view, i);
        if (button != null) {
            i = ResourceIds.blurSecondButton;
            Button button2 = (Button) ViewBindings.findChildViewById(view, i);
            if (button2 != null) {
                i = ResourceIds.blurThirdButton;
                Button button3 = (Button) ViewBindings.findChildViewById(view, i);
                if (button3 != null) {
                    return new BlurButtonsBinding((BlurView) view, button, button2, button3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
