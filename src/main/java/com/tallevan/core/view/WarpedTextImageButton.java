/*
 * Image button that draws a text string along a circle over its image. The constructor reads the
 * text, size, color and image from XML attributes, and initPaint then copies the size and color
 * into the paint, so that order matters. Each draw paints the image, then rotates the canvas and
 * writes the text on a freshly built circular path.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import imageloader.ColorFilterImageButtonStyleable;

public final class WarpedTextImageButton extends AppCompatImageButton {

    private Path path;

    private Paint textPaint;

    private String text;

    private float textSize;

    private int textColor;

    private final void initPaint() {
        this.path = new Path();
        this.textPaint = new Paint();
        textPaint.setTextSize(this.textSize);
        textPaint.setColor(this.textColor);
    }

    @Override // androidx.appcompat.widget.AppCompatImageButton, android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rotation is applied after the image is drawn, so it turns only the text, shifting
        // where along the circle the text begins.
        canvas.rotate(120.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        Path path = this.path;
        path.reset();
        // The radius is width / 2.6, so a 130 px wide button gets a 50 px circle inside its edge.
        path.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.6f, Path.Direction.CW);
        String str = this.text;
        if (str != null) {
            canvas.drawTextOnPath(str, path, 0.0f, 0.0f, textPaint);
        }
    }

    public final void setText(String text) {
        // No redraw is requested, so the new text appears at the next draw.
        this.text = text;
    }

    public final void setTextSize(int textSize) {
        // Changes only the paint; the textSize field keeps the attribute value.
        textPaint.setTextSize(textSize);
    }

    public WarpedTextImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, ColorFilterImageButtonStyleable.WarpedTextImageButton);
        this.text = typedArray.getString(ColorFilterImageButtonStyleable.WarpedTextImageButton_text);
        this.textSize = typedArray.getDimension(ColorFilterImageButtonStyleable.WarpedTextImageButton_textSize, 0.0f);
        this.textColor = typedArray.getColor(ColorFilterImageButtonStyleable.WarpedTextImageButton_textColor, 0);
        int resourceId = typedArray.getResourceId(ColorFilterImageButtonStyleable.WarpedTextImageButton_image, 0);
        typedArray.recycle();
        initPaint();
        setImageResource(resourceId);
    }
}
