/*
 * Image view that lets the user tap out a polygon selection and closes it when a tap lands near
 * the first point. Taps are recorded on ACTION_UP into points, and path mirrors them as line
 * segments; DOWN and MOVE only light up the start dot when the finger is near it. Once closed,
 * onDraw shades the whole view, fills the path and outlines it, and every draw reports the closed
 * state to callback. Touches are accepted only after setLassoActive(true) and while the path is
 * open. undoLastPoint, resetLasso and applyPoints change points and path from outside.
 */
package com.tallevan.core.ui.edit.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.tallevan.core.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LassoToolView extends AppCompatImageView {

    /**
     * The inner fill is drawn after the full-view rectangle in outerPaint, so the selected area
     * shows its own colour on top.
     */
    private final Paint innerPaint;
    private final Paint outerPaint;
    /**
     * White dashed outline, 5 px wide with 16 px dashes and 8 px gaps, used for both open and
     * closed paths.
     */
    private final Paint strokePaint;
    /**
     * Reused on every closed draw instead of being allocated each frame.
     */
    private final Rect clipRect;
    /**
     * Radius of the start dot, which also sets the size of the near-start test area.
     */
    private final float startRadius;
    private final Paint startDotPaint;

    private float startX;
    private float startY;
    private List<PointF> points;
    private Path path;
    private Function1<? super Boolean, Unit> callback;
    /**
     * Becomes true once the path is closed and blocks touches until undoLastPoint or resetLasso
     * clears it.
     */
    private boolean closed;
    private boolean lassoActive;

    public LassoToolView(Context context) {
        this(context, null);
    }

    public LassoToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LassoToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(ContextCompat.getColor(context, R.color.inner_lasso_area_color));

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ContextCompat.getColor(context, R.color.outer_lasso_area_color));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5f);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{16f, 8f}, 0f));

        clipRect = new Rect();

        path = new Path();
        points = new ArrayList<>();

        startRadius = getResources().getDimension(R.dimen.start_lasso_button_radius);
        startDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startDotPaint.setColor(Color.WHITE);
    }

    /**
     * A SOLID blur of 16 keeps the dot itself and adds a glow around it; null removes the glow.
     */
    private void setDotBlur(boolean blur) {
        startDotPaint.setMaskFilter(blur ? new BlurMaskFilter(16f, BlurMaskFilter.Blur.SOLID) : null);
    }

    // True when the touch lies within 1.5 radii of the start point on both axes
    private boolean isNearStart(MotionEvent event) {
        // Example: with radius 20 and start (100, 100), a touch counts when both x and y lie from
        // 70 to 130, which is a square rather than a circle.
        return event.getX() >= startX - startRadius * 1.5 && event.getX() <= startX + startRadius * 1.5
                && event.getY() >= startY - startRadius * 1.5 && event.getY() <= startY + startRadius * 1.5;
    }

    private void closePath() {
        path.close();
        closed = true;
        invalidate();
    }

    /**
     * Keeps the caller's list itself and rebuilds a closed path from its first point. An empty
     * list leaves path, start and closed unchanged.
     */
    public void applyPoints(List<PointF> newPoints) {
        points = newPoints;

        if (!points.isEmpty()) {
            path = new Path();

            startX = points.get(0).x;
            startY = points.get(0).y;
            path.moveTo(startX, startY);

            for (PointF point : points) {
                path.lineTo(point.x, point.y);
            }

            closePath();
        }
    }

    /**
     * Reopens the path, drops the last point and redraws lines from startX/startY through the
     * rest. It returns false only if no points were left. After the only point is removed, the
     * next tap sets a new start because points is empty.
     */
    public boolean undoLastPoint() {
        closed = false;

        if (points.isEmpty()) {
            path.reset();
            invalidate();

            return false;
        }

        points.remove(points.size() - 1);

        path.reset();
        path.moveTo(startX, startY);

        for (PointF prevPoint : points) {
            path.lineTo(prevPoint.x, prevPoint.y);
        }

        invalidate();

        return true;
    }

    /**
     * Clears path and points, makes the background transparent and tells callback the lasso is
     * open. callback must already be set.
     */
    public void resetLasso() {
        path.reset();
        points.clear();
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        closed = false;
        callback.invoke(false);
        invalidate();
    }

    public boolean isInteractive() {
        return !closed && lassoActive;
    }

    public Path getPath() {
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn and callback is not told anything while there are no points.
        if (points.isEmpty()) {
            return;
        }

        if (closed) {
            clipRect.set(0, 0, getWidth(), getHeight());
            if (canvas != null) {
                canvas.drawRect(clipRect, outerPaint);
                canvas.drawPath(path, innerPaint);
                canvas.drawPath(path, strokePaint);
            }
        } else {
            if (canvas != null) {
                canvas.drawPath(path, strokePaint);
                canvas.drawCircle(startX, startY, startRadius, startDotPaint);
            }
        }

        // Reports the closed flag on every draw that has points, so the listener sees changes from
        // taps, undo and applyPoints. callback must be set before then.
        callback.invoke(closed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so events pass on while the lasso is inactive or already closed.
        if (!isInteractive()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setDotBlur(isNearStart(event));
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                setDotBlur(false);

                // The first tap sets the start point and begins the path without adding a segment.
                if (points.isEmpty()) {
                    startX = event.getX();
                    startY = event.getY();
                    points.add(new PointF(event.getX(), event.getY()));
                    path.moveTo(startX, startY);
                } else {
                    PointF point = new PointF(event.getX(), event.getY());

                    // PointF equality compares x and y, so only an exact repeat is rejected. That
                    // tap is reported as not handled and causes no redraw.
                    if (points.contains(point)) {
                        return false;
                    }

                    points.add(point);

                    // The closing tap stays in points, but closePath joins the path back to the
                    // start instead of drawing a line to that tap.
                    if (isNearStart(event)) {
                        closePath();

                        return true;
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                setDotBlur(isNearStart(event));
                invalidate();
                break;
            }
        }

        invalidate();

        return true;
    }

    public final Function1<? super Boolean, Unit> getCallback() {
        return callback;
    }

    public final void setCallback(Function1<? super Boolean, Unit> callback) {
        this.callback = callback;
    }

    public final void setLassoActive(boolean lassoActive) {
        this.lassoActive = lassoActive;
    }

    public final List<PointF> getPoints() {
        return points;
    }

    public final float getStartX() {
        return startX;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final float getStartY() {
        return startY;
    }

    public final void setStartY(float startY) {
        this.startY = startY;
    }

    /**
     * Replaces the path without changing points, so the two can differ until undoLastPoint or
     * applyPoints rebuilds the path.
     */
    public final void setPath(Path path) {
        this.path = path;
    }
}
