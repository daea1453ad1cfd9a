/*
 * Reads an image's pixel width and height from a stream through a pluggable ImageSizeLoader,
 * closes the stream, and keeps the two sizes for shape checks. The default loader reads only the
 * image bounds, not the pixels. isTall and isWide report whether one side is at least five times
 * the other.
 */
package app.image;

import android.graphics.BitmapFactory;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BitmapSize {

   public static final BitmapSize.SizeReaderDefaults companion = new BitmapSize.SizeReaderDefaults((DefaultConstructorMarker) null);
   /**
    * With inJustDecodeBounds set, BitmapFactory parses only the header and returns no bitmap; on a
    * decode error outWidth and outHeight are left at -1.
    */
   private static final BitmapSize.ImageSizeLoader defaultLoader = new BitmapSize.ImageSizeLoader() {
      @Override
      public Pair<Integer, Integer> decodeSize(InputStream stream) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeStream(stream, null, options);
         return new Pair<>(options.outWidth, options.outHeight);
      }
   };
   private int height;
   private int width;

   public BitmapSize(InputStream inputStream) {
      this(inputStream, defaultLoader);
   }

   /**
    * The stream is closed in finally whether or not the loader throws, and an IOException from
    * close is swallowed. A loader exception still escapes the constructor. A null stream is handed
    * to the loader and skipped at close.
    */
   public BitmapSize(InputStream stream, BitmapSize.ImageSizeLoader loader) {
      try {
         Pair<Integer, Integer> size = loader.decodeSize(stream);
         this.width = size.first;
         this.height = size.second;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }

      }

   }

   /**
    * Float division, so 100 by 600 gives 6.0, which is tall. A width of 0 gives Infinity and
    * counts as tall; 0 by 0 gives NaN, which is neither tall nor wide.
    */
   public final boolean isTall() {
      return (float) this.height / (float) this.width >= 5.0F;
   }

   public final boolean isWide() {
      return (float) this.width / (float) this.height >= 5.0F;
   }

   public interface ImageSizeLoader {

      Pair<Integer, Integer> decodeSize(InputStream stream);
   }

   public static final class SizeReaderDefaults {

      private SizeReaderDefaults() {
      }

      public SizeReaderDefaults(DefaultConstructorMarker marker) {
         this();
      }
   }
}
