/*
 * Draws a circle filled with a settable colour and outlined by a white stroke that can be switched
 * to dashes. onMeasure sizes the view as a square and stores the circle's centre and radius in
 * fields that onDraw reads, so drawing depends on a prior measure pass. setColor and setDashBorder
 * change the paints used on the following draw.
 */
package com.tallevan.collage.ui.edit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.collections.ArraysKt;

import logging.ErrorLog;

public final class CircleButton extends View {

    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * Centre and radius are in view pixels and stay zero until onMeasure runs.
     */
    private float centerX;
    private float centerY;
    private float radius;

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the circle's edge, so about half of its width lies outside the
        // radius.
        this.strokePaint.setStrokeWidth(4.0f);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context) {
        this(context, null, 0);
    }

    /**
     * Applies the MeasureSpec mode: UNSPECIFIED takes the desired size, EXACTLY takes the spec
     * size, AT_MOST takes the smaller of the two.
     */
    private int measureSize(int desiredSize, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Stays zero if the mode matches none of the cases.
        int outputSize = 0;
        switch(specMode) {
            case MeasureSpec.UNSPECIFIED:
                outputSize = desiredSize;
                break;
            case MeasureSpec.EXACTLY:
                outputSize = specSize;
                break;
            case MeasureSpec.AT_MOST:
                outputSize = Math.min(desiredSize, specSize);
                break;
        }

        // Only logs; the smaller size is still returned.
        if (outputSize < desiredSize) {
            ErrorLog.INSTANCE.warn( "The view is too small, the content might get cut");
        }

        return outputSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            // Fill is drawn before the stroke so the outline stays on top.
            canvas.drawCircle(this.centerX, this.centerY, this.radius, this.fillPaint);
        }

        if (canvas != null) {
            canvas.drawCircle(this.centerX, this.centerY, this.radius, this.strokePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthDesired = this.getSuggestedMinimumWidth() + this.getPaddingLeft() + this.getPaddingRight();
        int heightDesired = this.getSuggestedMinimumHeight() + this.getPaddingTop() + this.getPaddingBottom();
        int widthSize = this.measureSize(widthDesired, widthMeasureSpec);
        int heightSize = this.measureSize(heightDesired, heightMeasureSpec);
        int size = Math.min(widthSize, heightSize);
        // Half of the largest of the six padding values is kept between the circle and the view
        // edge, and the centre always lands at size / 2. For a 100 by 120 result with 8 px
        // padding, size is 100, paddingF is 4, radius is 46 and the centre is at 50, 50, so the
        // circle spans 4 to 96 on both axes.
        int padding = ArraysKt.maxOrNull(new Integer[]{this.getPaddingBottom(), this.getPaddingEnd(), this.getPaddingLeft(), this.getPaddingRight(), this.getPaddingStart(), this.getPaddingTop()});
        float paddingF = padding / 2f;
        this.radius = (float)size / 2.0F - paddingF;
        this.centerX = this.radius + paddingF;
        this.centerY = this.radius + paddingF;
        // Both dimensions take the smaller measured side, so the circle fits a square.
        this.setMeasuredDimension(size, size);
    }

    public final void setColor(int color) {
        this.fillPaint.setColor(color);
    }

    public final void setDashBorder(boolean showDashedBorder) {
        // Dashes are 16 px long with 8 px gaps, and passing false restores a solid outline.
        this.strokePaint.setPathEffect(showDashedBorder ? new DashPathEffect(new float[]{16.0F, 8.0F}, 0.0F) : null);
    }
}
