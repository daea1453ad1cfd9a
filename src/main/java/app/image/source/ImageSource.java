/*
 * Contract for image sources: selection flag, readiness, and Uri creation.
 */
package app.image.source;

import android.content.Context;
import android.net.Uri;

public interface ImageSource {
  void setSelected(boolean selected);
  boolean isReady();
  Uri createUri(Context context);
}
