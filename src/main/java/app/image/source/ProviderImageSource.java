/*
 * Image source backed by an ImageProvider. Readiness mirrors the provider's paid flag, captured at
 * construction. createUri loads the bitmap synchronously through Picasso's RequestCreator and
 * saves it as JPEG in the image cache.
 */
package app.image.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import com.tallevan.core.ui.edit.utils.ImageProvider;
import com.squareup.picasso.RequestCreator;
import app.image.ImageCache;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import logging.ErrorLog;

public final class ProviderImageSource implements ImageSource {
  private final boolean paid;

  public ProviderImageSource(ImageProvider imageProvider, String sourceName) {
    Intrinsics.checkNotNullParameter(imageProvider, "imageProvider");
    Intrinsics.checkNotNullParameter(sourceName, "sourceName");
    this.imageProvider = imageProvider;
    this.sourceName = sourceName;
    // isReady returns this stored value, so it is not read again from the provider.
    this.paid = imageProvider.isPaid();
  }

  public final ImageProvider getImageProvider() {
    return this.imageProvider;
  }

  public final String getSourceName() {
    return this.sourceName;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean isReady() {
    return paid;
  }

  @Override
  public Uri createUri(Context context) {
    // Stays Uri.EMPTY when loading or saving throws IOException, so callers get an empty Uri
    // instead of an exception.
    Uri uri = Uri.EMPTY;
    Intrinsics.checkNotNull(context);
    RequestCreator creator = this.imageProvider.getRequestCreator(context);

    try {
      // get() blocks the calling thread until the image is loaded.
      Bitmap bitmap = creator.get();
      uri = ImageCache.instance.saveBitmap(bitmap, true, Bitmap.CompressFormat.JPEG);
    } catch (IOException e) {
      ErrorLog.INSTANCE.report(e);
    }

    return uri;
  }

  private final ImageProvider imageProvider;
  private boolean selected;
  private final String sourceName;
}
