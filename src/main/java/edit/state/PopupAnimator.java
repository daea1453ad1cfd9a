/*
 * Shows full-screen popups with a fade and runs a two-view swap animation; the singleton holds no
 * state. show inflates a layout, wraps it with PopupFactory.createPopup, centres it and fades it
 * in after a start delay, then passes the popup to the callback once it is fully visible. A close
 * button, if the layout has one, fades the content out and dismisses the window. showWithDefaults
 * turns a defaults bitmask into the delay and callback before calling show.
 */
package edit.state;

import kotlin.jvm.functions.Function1;

import app.image.WindowViewUtils;

import imageloader.ResourceIds;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import kotlin.Unit;

public final class PopupAnimator {
    public static final PopupAnimator INSTANCE = new PopupAnimator();

    private PopupAnimator() {
    }

    /**
     * Places the two views side by side around the screen centre, then fades both in, grows
     * leftView, swaps their positions and shrinks leftView back, in that order.
     */
    private static final void animateSplit(View leftView, Point screenSize, View rightView) {
        int measuredWidth = leftView.getMeasuredWidth();
        int gap = WindowViewUtils.dpToPx(12);
        // Example: screen width 1080 and a gap of 36 px give center 522; a measured width of 300
        // gives leftX 222 and rightX 558, so the pair spans 222 to 858 and is centred.
        float center = ((float) (screenSize.x - gap)) / 2.0f;
        float leftX = center - ((float) measuredWidth);
        // rightX is derived from leftView's width only, so the layout is symmetric only when both
        // views measure the same width.
        float rightX = ((float) measuredWidth) + leftX + ((float) gap);
        leftView.setX(leftX);
        rightView.setX(rightX);
        AnimatorSet fadeIn = new AnimatorSet();
        Property alpha = View.ALPHA;
        fadeIn.playTogether(ObjectAnimator.ofFloat(leftView, alpha, new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(rightView, alpha, new float[]{0.0f, 1.0f}));
        AnimatorSet grow = new AnimatorSet();
        Property scaleX = View.SCALE_X;
        ObjectAnimator growX = ObjectAnimator.ofFloat(leftView, scaleX, new float[]{1.0f, 1.2f});
        Property scaleY = View.SCALE_Y;
        grow.playTogether(growX, ObjectAnimator.ofFloat(leftView, scaleY, new float[]{1.0f, 1.2f}));
        grow.setStartDelay(800);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(leftView, scaleX, new float[]{1.2f, 1.0f}), ObjectAnimator.ofFloat(leftView, scaleY, new float[]{1.2f, 1.0f}));
        AnimatorSet swap = new AnimatorSet();
        Property x = View.X;
        ObjectAnimator moveLeftView = ObjectAnimator.ofFloat(leftView, x, new float[]{leftX, rightX});
        moveLeftView.setDuration(800);
        // The left view moves over 800 ms first; the right view's move starts only after it ends,
        // so the two views briefly overlap at rightX.
        swap.playSequentially(moveLeftView, ObjectAnimator.ofFloat(rightView, x, new float[]{rightX, leftX}));
        AnimatorSet sequence = new AnimatorSet();
        sequence.playSequentially(fadeIn, grow, swap, shrink);
        sequence.start();
    }

    // Bit 8 of the mask selects the default start delay, bit 16 the default callback
    public static void showWithDefaults(PopupAnimator popupAnimator, Activity activity, PopupFactory popupFactory, int layoutId, long startDelay, Function1 onCreateCallback, int defaultsMask, Object marker) {
        long delay;
        // Example: a mask of 24 sets both bits, giving a 300 ms delay and the no-op callback; a
        // mask of 0 uses the caller's startDelay and callback.
        if ((defaultsMask & 8) != 0) {
            delay = 300;
        } else {
            delay = startDelay;
        }
        popupAnimator.show(activity, popupFactory, layoutId, delay, (defaultsMask & 16) != 0 ? NoOpPopupCallback.INSTANCE : onCreateCallback);
    }

    private static final void notifyCreated(Function1<? super PopupWindow, Unit> onCreateCallback, PopupWindow popupWindow) {
        onCreateCallback.invoke(popupWindow);
    }

    /**
     * Fades the content to transparent and dismisses the window only when the fade finishes, so
     * the popup stays on screen during the animation.
     */
    private static final void fadeOutAndDismiss(PopupWindow popupWindow, View view) {
        popupWindow.getContentView().animate().alpha(0.0f).withEndAction(() -> dismissPopup(popupWindow)).start();
    }

    private static final void dismissPopup(PopupWindow popupWindow) {
        popupWindow.dismiss();
    }

    public final void startSplitAnimation(Point screenSize, View leftView, View rightView) {
        // A measure spec of 0 is UNSPECIFIED with size 0, so each view takes its natural size,
        // which animateSplit reads for placement.
        leftView.measure(0, 0);
        rightView.measure(0, 0);
        // Posting defers placement and animation until the view's message queue runs, after the
        // current layout pass.
        leftView.post(() -> animateSplit(leftView, screenSize, rightView));
    }

    public final void show(Activity activity, PopupFactory popupFactory, int layoutId, long startDelay, Function1<? super PopupWindow, Unit> onCreateCallback) {
        View contentView = LayoutInflater.from(activity).inflate(layoutId, null, false);
        PopupWindow popupWindow = popupFactory.createPopup(contentView);
        popupWindow.setOutsideTouchable(false);
        // Content starts transparent so the fade-in below is the first thing the user sees.
        contentView.setAlpha(0.0f);
        // The popup is centred on the decor view.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The callback runs only after the fade-in completes, not when the window is first shown.
        contentView.animate().setStartDelay(startDelay).alpha(1.0f).withEndAction(() -> notifyCreated(onCreateCallback, popupWindow)).start();
        // The close button is optional; layouts without it can only be dismissed by other code
        // holding the popup.
        View closeButton = (Button) contentView.findViewById(ResourceIds.closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(view -> fadeOutAndDismiss(popupWindow, view));
        }
    }
}
