/*
 * Draws text from its own cached Layout instead of the superclass's, optionally outlined with a
 * stroke taken from a TextContentState. The layout is rebuilt from the text, paint, gravity and
 * the state's line spacing whenever measuring, gravity or the content state changes, and onDraw
 * only paints that cached layout. When the stroke width is positive, the layout is painted twice:
 * first as an outline in the stroke colour, then normally on top.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallevan.core.ui.helpers.TextContentState;

public final class AutoFitTextView extends AppCompatTextView {
  private TextContentState contentState = new TextContentState();
  private Layout layout;
  private boolean drawingStroke;
  private int gravity;

  public AutoFitTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The overridden setGravity keeps its own copy and rebuilds the layout from it; a gravity set
    // from XML reached it in the superclass constructor. Without one, the default is cached here.
    if (gravity == 0) gravity = getGravity();
  }

  private void drawStroke(Canvas canvas) {
    // The flag turns invalidate() into a no-op while the shared paint is in stroke mode, so this
    // pass does not schedule another draw.
    drawingStroke = true;
    Paint.Style style = getPaint().getStyle();
    getPaint().setStyle(Paint.Style.STROKE);

    final int color = getPaint().getColor();
    getPaint().setColor(contentState.getStrokeColor());
    getPaint().setStrokeWidth(contentState.getStrokeWidth());
    if (layout != null) {
      layout.draw(canvas);
    }
    // Colour and style are put back before onDraw paints the same layout again as the fill.
    getPaint().setColor(color);
    getPaint().setStyle(style);
    drawingStroke = false;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    CharSequence text = getText();
    int width = MeasureSpec.getSize(widthMeasureSpec);
    TextPaint paint = getPaint();
    Layout.Alignment alignment = TextContentView.TextLayoutHelper.gravityToAlignment(this.gravity);
    // Built from the width offered by the parent before the superclass measures, so the layout
    // matches the size being measured.
    this.layout = TextContentView.TextLayoutHelper.buildLayout(text, width, paint, alignment, contentState.getLineSpacing());
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (contentState.getStrokeWidth() > 0) {
      drawStroke(canvas);
    }
    if (this.layout != null) {
      layout.draw(canvas);
    }
  }

  @Override
  public void setGravity(int gravity) {
    if (this.gravity == gravity) {
      return;
    }
    // contentState is null if the superclass constructor calls this, because field initializers
    // run only after it returns; the layout is then left for onMeasure to build.
    if (contentState != null) {
      CharSequence text = getText();
      int width = getWidth();
      TextPaint paint = getPaint();
      Layout.Alignment alignment = TextContentView.TextLayoutHelper.gravityToAlignment(gravity);
      this.layout = TextContentView.TextLayoutHelper.buildLayout(text, width, paint, alignment, contentState.getLineSpacing());
    }
    this.gravity = gravity;
    invalidate();
  }

  @Override
  public void setPaintFlags(int flags) {
    // ANTI_ALIAS_FLAG is always added, so for example setPaintFlags(0) still leaves anti-aliasing
    // on.
    super.setPaintFlags(flags | Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  public void invalidate() {
    if (drawingStroke) {
      return;
    }
    super.invalidate();
  }

  public TextContentState getContentState() {
    return contentState;
  }

  public void setContentState(TextContentState value) {
    // value must not be null. Letter spacing goes onto the paint first so the layout built below
    // is measured with it.
    getPaint().setLetterSpacing(value.getLetterSpacing());
    this.contentState = value;
    CharSequence text = getText();
    int width = getWidth();
    TextPaint paint = getPaint();
    Layout.Alignment alignment = TextContentView.TextLayoutHelper.gravityToAlignment(this.gravity);
    this.layout = TextContentView.TextLayoutHelper.buildLayout(text, width, paint, alignment, value.getLineSpacing());
    // requestLayout leads to onMeasure, which rebuilds the layout at the width the parent then
    // offers.
    requestLayout();
    invalidate();
  }
}
