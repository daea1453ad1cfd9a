/*
 * Helpers for images behind URIs. decodeBounds reads an image's size and type through the content
 * resolver without decoding pixels, and getExtension takes the extension from the URI path.
 */
package app.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class ImageUtils {
    public static final ImageUtils INSTANCE = new ImageUtils();

    private ImageUtils() {
    }

    public final BitmapFactory.Options decodeBounds(Context context, Uri uri) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(uri, "uri");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no bitmap and only fills the
            // size and MIME fields of options.
            options.inJustDecodeBounds = true;
            java.io.InputStream stream = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(stream, null, options);
            } catch (Throwable error) {
                // Closes the stream whether decoding succeeds or throws; on failure, closeFinally
                // keeps the original error and attaches any close failure to it.
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(stream, error);
                }
            }
            CloseableKt.closeFinally(stream, null);
            return options;
        } catch (Throwable thrown) {
            // Lets checked exceptions from openInputStream escape without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the text after the last dot in the whole path, so "/pics/a.b.jpg" gives "jpg". No
     * path or no dot gives "". A dot only in a folder name, as in "/v1.2/img", gives "2/img".
     */
    public final String getExtension(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (uri.getPath() == null) return "";
        String path = uri.getPath();
        Intrinsics.checkNotNull(path);
        int fileEnd = path.lastIndexOf(".");
        if (fileEnd == -1) {
            return "";
        }
        return path.substring(fileEnd + 1);
    }

    // Rethrows checked exceptions (such as from openInputStream) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
