package com.tallevan.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import imageloader.ColorFilterImageButtonStyleable;
import kotlin.jvm.internal.Intrinsics;

public final class WarpedTextImageButton extends AppCompatImageButton {

    private Path path;

    private Paint textPaint;

    private String text;

    private float textSize;

    private int textColor;

    private final void initPaint() {
        this.path = new Path();
        Paint paint = new Paint();
        this.textPaint = paint;
        Intrinsics.checkNotNull(paint);
        paint.setTextSize(this.textSize);
        Paint paint2 = this.textPaint;
        Intrinsics.checkNotNull(paint2);
        paint2.setColor(this.textColor);
    }

    @Override // androidx.appcompat.widget.AppCompatImageButton, android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(120.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        Path path = this.path;
        Intrinsics.checkNotNull(path);
        path.reset();
        path.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.6f, Path.Direction.CW);
        String str = this.text;
        if (str != null) {
            Intrinsics.checkNotNull(str);
            Path path2 = this.path;
            Intrinsics.checkNotNull(path2);
            Paint paint = this.textPaint;
            Intrinsics.checkNotNull(paint);
            canvas.drawTextOnPath(str, path2, 0.0f, 0.0f, paint);
        }
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTextSize(int textSize) {
        Paint paint = this.textPaint;
        Intrinsics.checkNotNull(paint);
        paint.setTextSize(textSize);
    }

    public WarpedTextImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArrayObtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, ColorFilterImageButtonStyleable.WarpedTextImageButton);
        this.text = typedArrayObtainStyledAttributes.getString(ColorFilterImageButtonStyleable.WarpedTextImageButton_text);
        this.textSize = typedArrayObtainStyledAttributes.getDimension(ColorFilterImageButtonStyleable.WarpedTextImageButton_textSize, 0.0f);
        this.textColor = typedArrayObtainStyledAttributes.getColor(ColorFilterImageButtonStyleable.WarpedTextImageButton_textColor, 0);
        int resourceId = typedArrayObtainStyledAttributes.getResourceId(ColorFilterImageButtonStyleable.WarpedTextImageButton_image, 0);
        typedArrayObtainStyledAttributes.recycle();
        initPaint();
        setImageResource(resourceId);
    }
}
