/*
 * Wraps a CropMaskLayout child, which it looks up by id once inflation finishes, and relays pan,
 * zoom and reset requests to it. The enabled flag gates touch dispatch and applyPanZoom, but not
 * resetCrop. Every relay call needs onFinishInflate to have run first.
 */
package com.tallevan.core.ui.edit.views;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import imageloader.ResourceIds;

public final class CropMaskContainerLayout extends FrameLayout {
    private CropMaskLayout cropMaskLayout;

    public CropMaskContainerLayout(Context context, AttributeSet set) {
        this(context, set, 0, 4, null);
    }

    /**
     * The mask bits work as in the other generated constructors: 2 nulls set and 4 zeroes
     * defStyleAttr.
     */
    public /* synthetic */ CropMaskContainerLayout(Context context, AttributeSet set, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : set, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CropMaskContainerLayout(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Ignored while disabled, and a zero pan or zero zoom is not forwarded. Needs the inner
     * CropMaskLayout found in onFinishInflate, otherwise it throws NullPointerException.
     */
    public final void applyPanZoom(float panX, float panY, float zoom) {
        if (!isEnabled()) {
            return;
        }
        if (panX != 0.0f || panY != 0.0f) {
            cropMaskLayout.pan(panX, panY);
        }
        if (zoom != 0.0f) {
            cropMaskLayout.zoom(zoom);
        }
    }

    @Override // android.widget.FrameLayout, android.view.ViewGroup, android.view.View
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the touch is not consumed and no child receives it.
        if (!isEnabled()) {
            return false;
        }
        super.dispatchTouchEvent(ev);
        // Returns true whatever the children did, so the container claims the whole gesture once
        // it is enabled.
        return true;
    }

    @Override // android.widget.FrameLayout, android.view.ViewGroup
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If no child has this id, the field stays null and each later relay call throws
        // NullPointerException.
        this.cropMaskLayout = (CropMaskLayout) findViewById(ResourceIds.cropMaskLayout);
    }

    public final void resetCrop() {
        // Unlike applyPanZoom, this runs even while the container is disabled.
        cropMaskLayout.reset();
    }
}
