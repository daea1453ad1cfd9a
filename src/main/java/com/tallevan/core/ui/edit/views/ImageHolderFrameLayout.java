package com.tallevan.core.ui.edit.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.tallevan.core.R;

import app.image.WindowViewUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Represents the container for the image holder view. This class handles the layout movement
 * and scale, keeping the view within the screen bounds.
 */
public final class ImageHolderFrameLayout extends FrameLayout {

    /**
     * Read once at construction; later screen size changes are not seen.
     */
    private final Point screenSize;
    private final PointF savedPosition;

    private int visibleStart;
    private int visibleEnd;
    private boolean positionSaved;

    public ImageHolderFrameLayout(Context context) {
        this(context, null);
    }

    public ImageHolderFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageHolderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenSize = WindowViewUtilsKt.getRealScreenSize(context);
        savedPosition = new PointF();
    }

    public void saveTranslation() {
        // Only the first call records a position. Nothing in this class clears positionSaved, so
        // the first position is kept.
        if (positionSaved) {
            return;
        }
        positionSaved = true;
        savedPosition.set(getTranslationX(), getTranslationY());
    }

    /**
     * Moves the view by the provided deltas along each axis where its scaled size exceeds
     * the screen, then scales it by the provided factor.
     *
     * @param scaleFactor The factor to multiply the current scale by; 0 leaves the scale unchanged
     * @param dX          The deltas X for any drag touch interaction
     * @param dY          The deltas Y for any drag touch interaction
     */
    public void applyGesture(float scaleFactor, float dX, float dY) {
        // Panning is allowed only on axes where the scaled view is larger than the screen. The
        // test uses the scale before this call's factor.
        final float scaledWidth = getWidth() * getScaleX();
        if (scaledWidth > screenSize.x) {
            setTranslationX(getTranslationX() + dX);
        }

        final float scaledHeight = getHeight() * getScaleY();
        if (scaledHeight > screenSize.y) {
            setTranslationY(getTranslationY() + dY);
        }

        // Multiplicative. Example: scale 2 and factor 1.1 give 2.2.
        if (scaleFactor != 0) {
            setScaleX(getScaleX() * scaleFactor);
            setScaleY(getScaleY() * scaleFactor);
        }
    }

    public void setVisibleRange(int start, int end) {
        visibleStart = start;
        visibleEnd = end;
    }

    /**
     * Once a position has been saved, animates the view back to the saved position and the
     * maximum scale factor when it is scaled beyond it, or back to a scale of 1 when it is
     * scaled to 1 or less.
     * <p/>
     * The translation is then clamped so that the view stays within the screen bounds, and onEnd
     * runs when that clamp animation ends (not at all when no position was saved).
     */
    public void restoreLayout(Function0<Unit> onEnd) {
        if (!positionSaved) {
            return;
        }
        final int maxScaleFactor = getResources().getInteger(R.integer.result_image_max_scale_factor);

        ViewPropertyAnimator animator;
        // Between 1 and the maximum scale nothing is animated; only the position is clamped.
        if (getScaleX() > maxScaleFactor) {
            animator = animate().translationX(savedPosition.x).translationY(savedPosition.y)
                    .scaleX(maxScaleFactor).scaleY(maxScaleFactor);
            animator.start();
        } else if (getScaleX() <= 1) {
            animator = animate().scaleX(1).scaleY(1);
            animator.start();
        }

        // Runs at once, reading the scale as it is now, not the animation's target.
        clampPosition(onEnd);
    }

    private void clampPosition(Function0<Unit> onEnd) {
        final float scaledW = getWidth() * getScaleX();
        final float scaledH = getHeight() * getScaleY();
        float x = getTranslationX();
        float y = getTranslationY();

        // clamp x so that the entire width is within the canvas
        if (scaledW > screenSize.x) {
            // Keeps the scaled edges at or beyond the screen edges. Example: screen 1080 and
            // scaled width 2160 give x in [-540, 540].
            if (x > (scaledW - screenSize.x) / 2) {
                x = (scaledW - screenSize.x) / 2;
            } else if (x < (screenSize.x - scaledW) / 2) {
                x = (screenSize.x - scaledW) / 2;
            }
        } else {
            x = 0;
        }

        // clamp vertically
        if (scaledH > screenSize.y) {
            // Assumes the layout top is at screen y 0. Example: height 1000, scale 2, screen 1920
            // give y in [420, 500]. At 500 the scaled top is at 0; at 420 the scaled bottom is at
            // 1920.
            if (y > (scaledH - getHeight()) / 2) {
                y = (scaledH - getHeight()) / 2;
            } else if (y < (screenSize.y - getHeight()) - getHeight() * (getScaleY() - 1) / 2) {
                y = (screenSize.y - getHeight()) - getHeight() * (getScaleY() - 1) / 2;
            }
        } else if (!(getScaleY() < 1) && !(scaledH <= visibleEnd - visibleStart)) {
            // taller than the visible range: align the scaled top edge with the screen top
            y = (scaledH - getHeight()) / 2;
        } else {
            // Reached when the scale is below 1, or the scaled height fits the visible range.
            y = 0;
        }
        // The clamp is animated, not applied at once.
        animate().translationX(x).translationY(y).withEndAction(onEnd::invoke).start();
    }
}
