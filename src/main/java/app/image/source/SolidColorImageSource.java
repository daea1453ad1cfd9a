/*
 * Image source that renders one color. createBlank fills a width-by-height bitmap with it, and
 * createUri saves that bitmap as JPEG through the image cache. createCircle draws a disk in the
 * color with a thin white rim.
 */
package app.image.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import app.image.ImageCache;

public final class SolidColorImageSource implements ImageSource {

  public SolidColorImageSource(int color, int width, int height) {
    this.color = color;
    this.width = width;
    this.height = height;
    this.selected = true;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public Uri createUri(Context context) {
    return ImageCache.instance.saveBitmap(createBlank(), true, Bitmap.CompressFormat.JPEG);
  }

  public final Bitmap createCircle(int radius) {
    // The bitmap is 2*radius pixels square, so radius must be at least 1, because createBitmap
    // rejects zero sizes.
    Bitmap circle = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(circle);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    canvas.drawCircle((float) radius, (float) radius, (float) radius, paint);
    paint.setColor(this.color);
    // This disk is one pixel smaller than the white one, which leaves a 1px white rim; with radius
    // 10 the bitmap is 20x20 and white shows between radius 9 and 10.
    canvas.drawCircle((float) radius, (float) radius, (float) radius - 1, paint);
    return circle;
  }

  public final Bitmap createBlank() {
    // width and height must both be positive, or createBitmap throws.
    Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // CLEAR mode wipes every pixel to transparent whatever the color; the next fill then paints
    // the color.
    canvas.drawColor(this.color, PorterDuff.Mode.CLEAR);
    canvas.drawColor(this.color);
    return bitmap;
  }

  private final int color;
  private final int width;
  private final int height;
  private boolean ready;
  private boolean selected;

}
