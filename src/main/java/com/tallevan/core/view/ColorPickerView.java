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
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ColorPickerView extends View {

    private int color;

    private Paint gradientPaint;

    private Paint trackerPaint;
    private RectF bounds;
    private Bitmap gradientBitmap;
    private Point touchStart;

    public static final Companion Companion = new Companion(null);

    private static float density = 1.0f;
    private float trackerRadius = 9.0f;

    public interface OnColorChangedListener {
    }

    public /* synthetic */ ColorPickerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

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
        Intrinsics.checkNotNull(rectF);
        float fWidth = rectF.width();
        float fHeight = rectF.height();
        Point point = new Point();
        point.x = (int) ((rectF.left + fWidth) - ((hsv[0] * fWidth) / 360.0f));
        if (hsv[1] == 1.0f) {
            point.y = (int) (fHeight - ((fHeight / 2.0d) * hsv[2]));
        } else {
            point.y = (int) ((fHeight / 2.0d) * hsv[1]);
        }
        return point;
    }

    private final void drawPicker(Canvas canvas) {
        RectF rectF = this.bounds;
        Intrinsics.checkNotNull(rectF);
        float left = rectF.left;
        float top = rectF.top;
        LinearGradient linearGradient = new LinearGradient(left, top, rectF.right, top, createHueColors(), (float[]) null, Shader.TileMode.CLAMP);
        Paint paint = this.gradientPaint;
        Intrinsics.checkNotNull(paint);
        paint.setShader(linearGradient);
        if (this.gradientBitmap == null) {
            this.gradientBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            Bitmap bitmap = this.gradientBitmap;
            Intrinsics.checkNotNull(bitmap);
            Canvas bitmapCanvas = new Canvas(bitmap);
            Paint paint2 = this.gradientPaint;
            Intrinsics.checkNotNull(paint2);
            bitmapCanvas.drawRect(rectF, paint2);
        }
        Bitmap bitmap2 = this.gradientBitmap;
        Intrinsics.checkNotNull(bitmap2);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, new Paint());
        Point trackerPoint = colorToPoint(this.color);
        float x = trackerPoint.x;
        float y = trackerPoint.y;
        float radius = this.trackerRadius;
        Paint paint3 = this.trackerPaint;
        Intrinsics.checkNotNull(paint3);
        canvas.drawCircle(x, y, radius, paint3);
    }

    private final void initPaints() {
        this.gradientPaint = new Paint();
        Paint paint = new Paint();
        this.trackerPaint = paint;
        Intrinsics.checkNotNull(paint);
        paint.setStyle(Paint.Style.STROKE);
        Paint paint2 = this.trackerPaint;
        Intrinsics.checkNotNull(paint2);
        paint2.setStrokeWidth(density * 2.0f);
        Paint paint3 = this.trackerPaint;
        Intrinsics.checkNotNull(paint3);
        paint3.setColor(-1);
        Paint paint4 = this.trackerPaint;
        Intrinsics.checkNotNull(paint4);
        paint4.setAntiAlias(true);
    }

    // The x position selects the hue; dragging above the view changes saturation and value.
    private final int colorAt(float x, float y) {
        RectF rectF = this.bounds;
        Intrinsics.checkNotNull(rectF);
        float width = rectF.width();
        float dimension = getResources().getDimension(Dimens.colorPickerRange);
        if (x < rectF.left) {
            x = 0.0f;
        } else if (x > rectF.right) {
            x = width;
        }
        float offset;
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

    private final boolean updateColorFromTouch(MotionEvent motionEvent) {
        Point point = this.touchStart;
        if (point == null) {
            return false;
        }
        Intrinsics.checkNotNull(point);
        float startX = point.x;
        RectF rectF = this.bounds;
        Intrinsics.checkNotNull(rectF);
        if (startX <= rectF.left) {
            return false;
        }
        RectF rectF2 = this.bounds;
        Intrinsics.checkNotNull(rectF2);
        if (startX >= rectF2.right) {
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
        RectF rectF = this.bounds;
        Intrinsics.checkNotNull(rectF);
        rectF.left = 0.0f;
        RectF rectF2 = this.bounds;
        Intrinsics.checkNotNull(rectF2);
        rectF2.right = width;
        RectF rectF3 = this.bounds;
        Intrinsics.checkNotNull(rectF3);
        rectF3.bottom = height;
        RectF rectF4 = this.bounds;
        Intrinsics.checkNotNull(rectF4);
        rectF4.top = 0.0f;
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == 0) {
            this.touchStart = new Point((int) event.getX(), (int) event.getY());
            handled = updateColorFromTouch(event);
        } else if (event.getAction() == 1) {
            this.touchStart = null;
            handled = updateColorFromTouch(event);
        } else if (event.getAction() == 2) {
            handled = updateColorFromTouch(event);
        }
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

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ColorPickerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public ColorPickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        this.trackerRadius *= density;
        initPaints();
    }
}
