/*
 * This is a Picasso transformation. It returns the source unchanged when the source already has a
 * 9:16 shape. Otherwise it cuts a centred 9:16 region and recycles the source.
 */
package transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops the middle of an image to the wallpaper's 9:16 shape. For example, 100x100 gives 56x100.
 */
public final class CropTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The math is integer math. A 100x100 source gives 100*9/16 = 56 wide and min(100, 177) =
        // 100 high, and the cut then starts at x = (100-56)/2 = 22.
        int width = Math.min(source.getWidth(), source.getHeight() * 9 / 16);
        int height = Math.min(source.getHeight(), source.getWidth() * 16 / 9);
        if (width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "crop9x16";
    }
}
