/*
 * Renders a horizontal hue strip with a white ring at the current color and turns touches into
 * colors. onSizeChanged creates the bounds that drawing, colorToPoint and colorAt all read, so it
 * has to run before the first draw or touch. A down event inside the strip's horizontal span
 * starts a gesture, and each event then recomputes the color from the finger position and redraws.
 * setColor moves the ring directly.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import imageloader.Dimens;

public final class ColorPickerView extends View {

    private int color;

    private Paint gradientPaint;

    private Paint trackerPaint;
    private RectF bounds;
    private Bitmap gradientBitmap;
    /**
     * Down position of the active gesture; while it is null, updateColorFromTouch ignores events.
     */
    private Point touchStart;

    /**
     * Static, so every instance shares the density read by the most recent constructor.
     */
    private static float density = 1.0f;
    /**
     * Starts in dp and the constructor multiplies it by density; setTrackerRadius stores its value
     * unscaled.
     */
    private float trackerRadius = 9.0f;

    public interface OnColorChangedListener {
    }

    /**
     * Index 0 holds hue 359 and index 359 holds hue 0, so the strip runs from hue 359 at the left
     * to hue 0 at the right, matching colorAt.
     */
    private final int[] createHueColors() {
        int[] colors = new int[360];
        int index = 0;
        for (int hue = 359; -1 < hue; hue--) {
            colors[index] = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
            index++;
        }
        return colors;
    }

    private final Point colorToPoint(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        RectF rectF = this.bounds;
        float fWidth = rectF.width();
        float fHeight = rectF.height();
        Point point = new Point();
        // Hue 0 lands on the right edge and 360 on the left; with width 360 and hue 90, x = 360 -
        // 90 = 270.
        point.x = (int) ((rectF.left + fWidth) - ((hsv[0] * fWidth) / 360.0f));
        // Full saturation puts the ring in the lower half by value (height 200: value 1 gives y
        // 100, value 0 gives 200); otherwise saturation sets y in the upper half, 0.5 giving 50.
        if (hsv[1] == 1.0f) {
            point.y = (int) (fHeight - ((fHeight / 2.0d) * hsv[2]));
        } else {
            point.y = (int) ((fHeight / 2.0d) * hsv[1]);
        }
        return point;
    }

    private final void drawPicker(Canvas canvas) {
        RectF rectF = this.bounds;
        float left = rectF.left;
        float top = rectF.top;
        LinearGradient linearGradient = new LinearGradient(left, top, rectF.right, top, createHueColors(), null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);
        // The gradient bitmap is built only on the first draw and reused after that, sized from
        // the bounds at that time.
        if (this.gradientBitmap == null) {
            this.gradientBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(gradientBitmap);
            bitmapCanvas.drawRect(rectF, gradientPaint);
        }
        canvas.drawBitmap(gradientBitmap, 0.0f, 0.0f, new Paint());
        Point trackerPoint = colorToPoint(this.color);
        float x = trackerPoint.x;
        float y = trackerPoint.y;
        float radius = this.trackerRadius;
        canvas.drawCircle(x, y, radius, trackerPaint);
    }

    private final void initPaints() {
        this.gradientPaint = new Paint();
        this.trackerPaint = new Paint();
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(density * 2.0f);
        trackerPaint.setColor(Color.WHITE);
        trackerPaint.setAntiAlias(true);
    }

    // The x position selects the hue; dragging above the view changes saturation and value.
    private final int colorAt(float x, float y) {
        RectF rectF = this.bounds;
        float width = rectF.width();
        float dimension = getResources().getDimension(Dimens.colorPickerRange);
        if (x < rectF.left) {
            x = 0.0f;
        } else if (x > rectF.right) {
            x = width;
        }
        float offset;
        // At or below the top the offset is 0, which gives the pure hue; above it the offset is
        // the distance above the top, capped at the resource dimension.
        if (y > rectF.top) {
            offset = 0.0f;
        } else {
            offset = -y;
            if (offset > dimension) {
                offset = dimension;
            }
        }
        float hue = 360.0f - ((x * 360.0f) / width);
        float saturation = 1.0f;
        float value;
        // The range D is split into thirds: with D 300, offset 50 gives saturation 0.5, offset 150
        // gives (150 - 100) / 100 = 0.5 at value 1, offset 250 gives value 0.5, and offset 300
        // gives value 0.
        if (offset != 0.0f) {
            if (offset > 0.0f) {
                float third = dimension / 3.0f;
                if (offset < third) {
                    saturation = 1.0f - (offset / third);
                    value = 1.0f;
                    return Color.HSVToColor(new float[]{hue, saturation, value});
                }
            }
            float twoThirds = (2 * dimension) / 3.0f;
            if (offset <= twoThirds) {
                float third = dimension / 3.0f;
                value = 1.0f;
                saturation = (offset - third) / third;
            } else if (offset > twoThirds) {
                value = 1.0f - ((offset - twoThirds) / (dimension / 3.0f));
            } else {
                value = 1.0f;
            }
        } else {
            value = 1.0f;
        }
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * The color changes only when the gesture's down x lies strictly between the left and right
     * bounds, and the current event position sets it, not the start point.
     */
    private final boolean updateColorFromTouch(MotionEvent motionEvent) {
        Point point = this.touchStart;
        if (point == null) {
            return false;
        }
        float startX = point.x;
        if (startX <= bounds.left) {
            return false;
        }
        if (startX >= bounds.right) {
            return false;
        }
        this.color = colorAt(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    public final int getColor() {
        return this.color;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        drawPicker(canvas);
    }

    @Override // android.view.View
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.bounds = new RectF();
        bounds.left = 0.0f;
        bounds.right = width;
        bounds.bottom = height;
        bounds.top = 0.0f;
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchStart = new Point((int) event.getX(), (int) event.getY());
            handled = updateColorFromTouch(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the start point before the update means an up event leaves the color
            // unchanged and goes to the superclass.
            this.touchStart = null;
            handled = updateColorFromTouch(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handled = updateColorFromTouch(event);
        }
        // Unhandled events get the default View handling; handled ones trigger a redraw so the
        // ring follows the new color.
        if (!handled) {
            return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    public final void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public final void setOnColorChangedListener(OnColorChangedListener listener) {
    }

    public final void setTrackerRadius(float radius) {
        this.trackerRadius = radius;
    }

    public ColorPickerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ColorPickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // Converts the 9 dp default to pixels with the same density that initPaints uses for the
        // stroke width.
        this.trackerRadius *= density;
        initPaints();
    }
}
