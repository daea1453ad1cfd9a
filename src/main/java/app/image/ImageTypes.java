/*
 * Accepts a Uri as a supported image when either the MIME type of its extension or the type
 * reported by the ContentResolver is image/jpeg or image/png.
 */
package app.image;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class ImageTypes {

   public static final ImageTypes instance = new ImageTypes();
   private static final List supportedMimeTypes = CollectionsKt.listOf("image/jpeg", "image/png");

   private ImageTypes() {
   }

   public final boolean isSupportedImage(ContentResolver resolver, Uri uri) {
      ImageUtils utils = ImageUtils.INSTANCE;
      // A null uri throws NullPointerException here, before any lookup.
      Objects.requireNonNull(uri);
      String extension = utils.getExtension(uri);
      String mimeType = null;
      if (extension != null) {
         mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      }

      // If there is no extension, mimeType stays null and only the resolver's type can match.
      // Either check alone is enough to accept.
      return CollectionsKt.contains(supportedMimeTypes, mimeType) || CollectionsKt.contains(supportedMimeTypes, resolver.getType(uri));
   }
}
