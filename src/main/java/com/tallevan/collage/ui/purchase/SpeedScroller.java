/*
 * A smooth scroller whose pace comes from a caller-given factor instead of the default.
 */
package com.tallevan.collage.ui.purchase;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class SpeedScroller extends LinearSmoothScroller {

    final float factor;

    SpeedScroller(float factor, Context context) {
        super(context);
        this.factor = factor;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // The result is milliseconds per pixel. A factor of 100 on a 400 dpi screen gives 0.25 ms
        // per pixel, so a larger factor scrolls slower.
        return factor / displayMetrics.densityDpi;
    }
}
