/*
 * Hosts a CropMaskLayout child, found by id after inflation, and forwards reset, pan and zoom
 * requests to it. While the container is disabled, pan and zoom requests are dropped and touch
 * events are not passed to its children.
 */
package com.tallevan.collage.ui.edit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tallevan.core.R;
import com.tallevan.core.ui.edit.views.CropMaskLayout;

public final class CropMaskContainerLayout extends FrameLayout {
    /**
     * Set in onFinishInflate from R.id.crop_mask_layout; crop calls made before then find it null.
     */
    private CropMaskLayout cropMaskLayout;

    public CropMaskContainerLayout(Context context) {
        this(context, null, 0);
    }

    public CropMaskContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropMaskContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void resetCrop() {
        this.cropMaskLayout.reset();
    }

    public final void adjustCrop(float dx, float dy, float scale) {
        if (this.isEnabled()) {
            // A zero offset on both axes skips the pan, and a scale of exactly zero skips the
            // zoom.
            if (dx != 0.0F || dy != 0.0F) {
                this.cropMaskLayout.pan(dx, dy);
            }

            if (scale != 0.0F) {
                this.cropMaskLayout.zoom(scale);
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!isEnabled())
            return false;

        // Returns true whatever the children report, so the gesture counts as handled here and its
        // later events keep arriving.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.cropMaskLayout = this.findViewById(R.id.crop_mask_layout);
    }
}
