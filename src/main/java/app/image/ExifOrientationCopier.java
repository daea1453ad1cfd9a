/*
 * Copies the Orientation EXIF tag from a Uri opened through the ContentResolver into the file at a
 * second Uri's path, saving in place. Exceptions at any step are logged to ErrorLog and end the
 * call without being thrown.
 */
package app.image;

import android.content.Context;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;
import java.util.Objects;

import kotlin.io.CloseableKt;
import logging.ErrorLog;

public final class ExifOrientationCopier {

   public static final ExifOrientationCopier instance = new ExifOrientationCopier();

   private ExifOrientationCopier() {
   }

   public final void copyExifOrientation(Context context, Uri from, Uri to) {
      InputStream stream;
      try {
         stream = context.getContentResolver().openInputStream(from);
         Objects.requireNonNull(stream);
      } catch (Exception e) {
         ErrorLog.INSTANCE.log(e);
         return;
      }

      String orientation;
      try {
         orientation = (new ExifInterface(stream)).getAttribute("Orientation");
      } catch (Throwable e) {
         try {
            // Closes the stream with e attached as suppressed, then rethrows so the catch just
            // below logs it. An Error is not caught there and propagates.
            CloseableKt.closeFinally(stream, e);
            throw e;
         } catch (Exception error) {
            ErrorLog.INSTANCE.log(error);
            return;
         }
      }

      try {
         CloseableKt.closeFinally(stream, null);
         // The target is edited as a filesystem path, so it works only for file Uris; a null path
         // is logged and nothing is written.
         String path = to.getPath();
         Objects.requireNonNull(path);
         ExifInterface exif = new ExifInterface(path);
         exif.setAttribute("Orientation", orientation);
         exif.saveAttributes();
      } catch (Exception e) {
         ErrorLog.INSTANCE.log(e);
      }
   }
}
