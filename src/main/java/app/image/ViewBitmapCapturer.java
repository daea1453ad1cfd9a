/*
 * Draws a view once into a fixed-size ARGB_8888 bitmap and caches it. The view is scaled to fill
 * the bitmap's width or height and centered along the other side. Later capture calls return the
 * cached bitmap even if the view has changed. The single-argument constructor makes a square
 * bitmap whose side comes from the ImageDimens.sizeRes dimension, truncated to int.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import imageloader.ImageDimens;

public final class ViewBitmapCapturer {

   private Bitmap cachedBitmap;
   private final int height;
   private final View view;
   private final int width;

   public ViewBitmapCapturer(int width, int height, View view) {
      this.width = width;
      this.height = height;
      this.view = view;
   }

   public ViewBitmapCapturer(View view) {
      this((int) view.getResources().getDimension(ImageDimens.sizeRes), (int) view.getResources().getDimension(ImageDimens.sizeRes), view);
   }

   public final Bitmap capture() {
      Bitmap cached = this.cachedBitmap;
      if (cached != null) {
         return cached;
      } else {
         float ratio;
         // A measured height of 0 gives Infinity, or NaN when the width is 0 too; NaN fails the >=
         // 1 test and takes the portrait branches.
         if (this.view.isLaidOut()) {
            ratio = (float) this.view.getMeasuredWidth() / (float) this.view.getMeasuredHeight();
         } else {
            ratio = 1.0F;
         }

         Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         // Center the view's content inside the bitmap along its shorter side.
         if (ratio >= 1.0F) {
            // For a 200x200 bitmap and a 400x200 view, ratio 2 gives a y offset of (200 - 100) *
            // 0.5 = 50 and a scale of 200 / 400 = 0.5. The view fills the width and sits centered
            // vertically.
            canvas.translate(0.0F, ((float) this.height - (float) this.width / ratio) * 0.5F);
         } else {
            int bitmapWidth = this.width;
            canvas.translate(((float) bitmapWidth - (float) bitmapWidth * ratio) * 0.5F, 0.0F);
         }

         float scale;
         if (this.view.isLaidOut()) {
            float target;
            int viewSize;
            if (ratio >= 1.0F) {
               target = (float) this.width;
               viewSize = this.view.getWidth();
            } else {
               target = (float) this.height;
               viewSize = this.view.getHeight();
            }

            // The ratio uses measured sizes but the scale uses getWidth and getHeight.
            scale = target / (float) viewSize;
         } else {
            scale = 1.0F;
         }

         // Scaling after the translate leaves the offset in bitmap pixels. A view that is not laid
         // out gets no scale and is drawn at its own size, clipped to the bitmap.
         canvas.scale(scale, scale);
         this.view.draw(canvas);
         this.cachedBitmap = bitmap;
         return bitmap;
      }
   }
}
