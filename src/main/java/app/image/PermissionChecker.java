/*
 * Checks camera and media permissions through ContextCompat, picking the media permission by API
 * level, and shows a plain message dialog with an OK button.
 */
package app.image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.Manifest;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public final class PermissionChecker {

   public static final PermissionChecker instance = new PermissionChecker();

   private PermissionChecker() {
   }

   public final boolean hasCameraPermission(Context context) {
      return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
   }

   public final boolean hasMediaPermission(Context context) {
      int sdk = Build.VERSION.SDK_INT;
      // On API 34 and up only READ_MEDIA_VISUAL_USER_SELECTED is checked, and on 33 only
      // READ_MEDIA_IMAGES. Below 33 both storage permissions are needed, so on API 30 with read
      // granted but not write the result is false.
      return sdk >= 34 ? ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED
            : sdk >= 33 ? ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
            : ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * A non-cancelable dialog closes only through its OK button, which dismisses it and then calls
    * listener if one is given.
    */
   public final void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
      (new AlertDialog.Builder(context)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setCancelable(false).show();
   }
}
