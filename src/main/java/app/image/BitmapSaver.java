/*
 * Writes a bitmap into a directory under a name made of the current time in milliseconds and an
 * extension picked from the compression format. It returns a file Uri on success, or Uri.EMPTY
 * after logging the error to ErrorLog. saveBitmap$default is the entry point that fills in JPEG
 * when the caller leaves the format out.
 */
package app.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.io.CloseableKt;
import logging.ErrorLog;

public final class BitmapSaver {

   public static final BitmapSaver instance = new BitmapSaver();

   private BitmapSaver() {
   }

   /**
    * Bit value 4 of mask marks the format as not given, so mask 4 turns any passed format into
    * JPEG, while mask 0 keeps it.
    */
   public static Uri saveBitmap$default(BitmapSaver saver, File dir, Bitmap bitmap, Bitmap.CompressFormat format, int mask, Object marker) {
      if ((mask & 4) != 0) {
         format = Bitmap.CompressFormat.JPEG;
      }

      return saver.saveBitmap(dir, bitmap, format);
   }

   public final Uri saveBitmap(File dir, Bitmap bitmap, Bitmap.CompressFormat format) {
      String extension;
      // The extension comes from the format, and any format that is not matched is named .png. The
      // WEBP constants matched differ by API level.
      if (Build.VERSION.SDK_INT >= 30) {
         switch (format) {
            case JPEG:
               extension = "jpg";
               break;
            case WEBP:
            case WEBP_LOSSY:
            case WEBP_LOSSLESS:
               extension = "webp";
               break;
            default:
               extension = "png";
         }
      } else {
         switch (format) {
            case JPEG:
               extension = "jpg";
               break;
            case WEBP:
               extension = "webp";
               break;
            default:
               extension = "png";
         }
      }

      // For example, time 123456 with JPEG gives "123456.jpg". Two calls in the same millisecond
      // with the same format resolve to the same file, and FileOutputStream replaces its contents.
      StringBuilder builder = new StringBuilder();
      builder.append(System.currentTimeMillis());
      builder.append('.');
      builder.append(extension);
      String fileName = builder.toString();
      File file = new File(dir, fileName);

      Exception error;
      try {
         FileOutputStream stream = new FileOutputStream(file);
         try {
            // Quality 100 is the top of the 0 to 100 range; PNG is lossless and ignores it.
            bitmap.compress(format, 100, stream);
         } catch (Throwable e) {
            // Closes the stream and attaches any close failure to e as suppressed before
            // rethrowing. Only Exception subclasses reach the catch below; an Error keeps
            // propagating.
            CloseableKt.closeFinally(stream, e);
            throw e;
         }

         CloseableKt.closeFinally(stream, null);
         return Uri.fromFile(file);
      } catch (Exception e) {
         error = e;
      }

      // Callers must compare the result with Uri.EMPTY, not null, to detect failure.
      ErrorLog.INSTANCE.log(new IOException("error storing " + file.getPath() + ".", error));
      return Uri.EMPTY;
   }
}
