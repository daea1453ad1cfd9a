/*
 * Draws a square view holding a filled circle with a 4 px outline. onMeasure fixes the side length
 * and derives the radius and centre from the largest padding value; onDraw then paints the fill
 * and the outline in that order. The fill color and a dashed outline can be changed after
 * construction.
 */
package com.tallevan.core.ui.edit.views;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import logging.ErrorLog;

import kotlin.collections.ArraysKt;

public final class CircleButton extends View {
    private float centerX;
    private float centerY;
    private Paint fillPaint;
    private float radius;
    private Paint strokePaint;

    public CircleButton(Context context, AttributeSet set) {
        this(context, set, 0, 4, null);
    }

    /**
     * Bit 2 of mask replaces set with null and bit 4 replaces defStyleAttr with 0; the
     * two-argument constructor passes 4, so it keeps set and uses style 0.
     */
    public /* synthetic */ CircleButton(Context context, AttributeSet set, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : set, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CircleButton(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        // Both paints are anti-aliased and start white, and setColor later changes only the
        // fill.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = paint;
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
    }

    /**
     * EXACTLY returns the spec size, AT_MOST caps maximumSize at the spec size, and UNSPECIFIED
     * returns maximumSize unchanged.
     */
    private final int measureSize(int maximumSize, int measureSpec) {
        int customSize;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            customSize = size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            customSize = Math.min(maximumSize, size);
        } else {
            customSize = maximumSize;
        }
        // For example, EXACTLY 40 with a desired 60 returns 40 and logs the warning.
        if (customSize < maximumSize) {
            ErrorLog.INSTANCE.warn("The view is too small, the content might get cut");
        }
        return customSize;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        // The outline is drawn second, so it sits on top of the fill's edge.
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.fillPaint);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.strokePaint);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        // Taking the smaller of the two results keeps the view square.
        int minimumSize = Math.min(measureSize(desiredWidth, widthMeasureSpec), measureSize(desiredHeight, heightMeasureSpec));
        Comparable maxOf = ArraysKt.maxOrNull((Comparable[]) new Integer[]{getPaddingBottom(), getPaddingEnd(), getPaddingLeft(), getPaddingRight(), getPaddingStart(), getPaddingTop()});
        // The array always has six elements, so maxOrNull cannot return null here.
        Intrinsics.checkNotNull(maxOf);
        float paddingOffset = ((Number) maxOf).intValue();
        // Example: side 100 with largest padding 10 gives radius 50 - 5 = 45 and centre 45 + 5 =
        // 50, so the circle spans 5 to 95. The 4 px stroke extends 2 px beyond that.
        this.radius = (minimumSize / 2.0f) - (paddingOffset / 2);
        this.centerX = (this.radius) + (paddingOffset / 2);
        this.centerY = (this.radius) + (paddingOffset / 2);
        setMeasuredDimension(minimumSize, minimumSize);
    }

    public final void setColor(int color) {
        this.fillPaint.setColor(color);
    }

    public final void setDashBorder(boolean enabled) {
        // The dash pattern is 16 px on and 8 px off, starting at phase 0; passing false removes
        // the effect and restores a solid outline.
        this.strokePaint.setPathEffect(enabled ? new DashPathEffect(new float[]{16.0f, 8.0f}, 0.0f) : null);
    }
}
