package transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image to width x height; a 0 side follows the other one's scale, e.g. (50, 0) turns
 * 100x200 into 50x100.
 */
public final class ResizeTransform implements Transformation {
    private final int width;
    private final int height;

    public ResizeTransform(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = width != 0 ? width : Math.max(1, source.getWidth() * height / source.getHeight());
        int h = height != 0 ? height : Math.max(1, source.getHeight() * width / source.getWidth());
        if (w == source.getWidth() && h == source.getHeight()) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, w, h, true);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "resize" + width + "x" + height;
    }
}
