/*
 * Two-button toggle whose thumb view slides between the buttons and dims the side that is not
 * selected. The layout binding is inflated only in onAttachedToWindow, so methods that touch the
 * binding need the view attached. Icons and the start position set earlier are applied there. A
 * click first tells the listener, then animates the thumb, and the alpha and clickable states
 * change only when the animation ends.
 */
package com.tallevan.core.ui.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.image.WindowViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import app.ui.binding.ControlsIncludeBinding;

public final class CustomSwitch extends FrameLayout {
    private boolean defaultRightPosition;
    /**
     * Starts as a no-op listener, and the setter rejects null, so clicks call it without a check.
     */
    private SwitchListener listener;
    private int firstIconRes;
    private int secondIconRes;
    private ControlsIncludeBinding binding;
    
    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        listener = new SwitchListener.NoOpSwitchListener();
        Intrinsics.checkNotNullParameter(context, "context");
    }



    private static final void onLeftClick(CustomSwitch customSwitch, View view) {
        customSwitch.listener.onLeftSelected();
        customSwitch.animateThumb(true);
    }

    private static final void onRightClick(CustomSwitch customSwitch, View view) {
        customSwitch.listener.onRightSelected();
        customSwitch.animateThumb(false);
    }

    private final void animateThumb(boolean isLeft) {
        ControlsIncludeBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);

        ViewPropertyAnimator animator = binding.bottomView.animate();
        // Left is the start at 0, and right shifts the thumb by 40 dp, converted to pixels for
        // this screen.
        float translation = (float) (isLeft ? 0 : WindowViewUtils.dpToPx(40));

        // The end action applies the alphas after the 60 ms slide, so button states change that
        // long after the tap.
        animator.translationX(translation)
                .setDuration(60L)
                .withEndAction(() -> onAnimationEnd(this, isLeft));
    }

    private static final void onAnimationEnd(CustomSwitch customSwitch, boolean isLeft) {
        customSwitch.updateAlphas(isLeft);
    }

    private final void updateAlphas(boolean isLeft) {
        ControlsIncludeBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);

        // The chosen side is fully opaque and not clickable, while the other sits at 0.3 alpha and
        // stays clickable, so tapping the current side again does nothing.
        if (isLeft) {
            binding.secondButton.setAlpha(0.3F);
            binding.secondButton.setClickable(true);
            binding.firstButton.setAlpha(1.0F);
            binding.firstButton.setClickable(false);
        } else {
            binding.secondButton.setAlpha(1.0F);
            binding.secondButton.setClickable(false);
            binding.firstButton.setAlpha(0.3F);
            binding.firstButton.setClickable(true);
        }
    }

    public final boolean getDefaultRightPosition() {
        return defaultRightPosition;
    }

    public final SwitchListener getListener() {
        return listener;
    }

    public final void setIconResources(int firstRes, int secondRes) {
        firstIconRes = firstRes;
        secondIconRes = secondRes;

        // The ids are stored before the binding is checked, and onAttachedToWindow applies stored
        // ids, since the binding exists only after attach.
        ControlsIncludeBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.firstButton.setImageResource(firstIconRes);

        ControlsIncludeBinding binding2 = this.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.secondButton.setImageResource(secondIconRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ControlsIncludeBinding inflated = ControlsIncludeBinding.inflate(LayoutInflater.from(getContext()), this);
        binding = inflated;


        // An id of 0 means none was set, so icons are applied only when both are non-zero.
        if (firstIconRes != 0 && secondIconRes != 0) {
            Intrinsics.checkNotNull(binding);
            binding.firstButton.setImageResource(firstIconRes);

            ControlsIncludeBinding binding2 = this.binding;
            Intrinsics.checkNotNull(binding2);
            binding2.secondButton.setImageResource(secondIconRes);
        }


        // Only a right default is animated, so the thumb and alphas reach the right side 60 ms
        // after attach; a left default leaves the layout as inflated.
        if (defaultRightPosition) {
            animateThumb(false);
        }

        ControlsIncludeBinding binding2 = this.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.firstButton.setOnClickListener(v -> onLeftClick(this, v));

        ControlsIncludeBinding binding3 = this.binding;
        Intrinsics.checkNotNull(binding3);
        binding3.secondButton.setOnClickListener(v -> onRightClick(this, v));
    }

    /**
     * Read only in onAttachedToWindow, so it takes effect only if set before the view is attached.
     */
    public final void setDefaultRightPosition(boolean defaultRightPosition) {
        this.defaultRightPosition = defaultRightPosition;
    }

    public final void setListener(SwitchListener listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
        this.listener = listener;
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
        // Each mask bit swaps one argument for its default: 2 makes attrs null, 4 makes
        // defStyleAttr 0, and 8 makes defStyleRes 0.
        this(context, ((mask & 2) != 0) ? null : attrs, ((mask & 4) != 0) ? 0 : defStyleAttr, ((mask & 8) != 0) ? 0 : defStyleRes);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        // Mask 12 is 4 | 8, so attrs is kept and both style values become 0.
        this(context, attrs, 0, 0, 12, null);
    }


    /**
     * Callback for the side the user picked, called on the click before the thumb moves.
     */
    public interface SwitchListener {
        void onRightSelected();

        void onLeftSelected();



        public abstract class SwitchListenerDefaults {
            public static void defaultOnRightSelected(SwitchListener listener) {
            }

            public static void defaultOnLeftSelected(SwitchListener listener) {
            }
        }



        public final class NoOpSwitchListener implements SwitchListener {
            @Override
            public void onRightSelected() {
                SwitchListenerDefaults.defaultOnLeftSelected(this);
            }

            @Override
            public void onLeftSelected() {
                SwitchListenerDefaults.defaultOnRightSelected(this);
            }
        }
    }
}
