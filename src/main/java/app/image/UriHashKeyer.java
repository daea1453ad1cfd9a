/*
 * Provides buildHashedUri, which rebuilds a URI from only its scheme, authority and path and
 * appends a hash query parameter, the parameter DiskImageCache.toCacheKey reads.
 */
package app.image;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.net.Uri;

import com.squareup.picasso.Downloader;

public abstract class UriHashKeyer implements Downloader {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Uri buildHashedUri(Uri uri, String hash) {
            Intrinsics.checkNotNullParameter(uri, "uri");
            Intrinsics.checkNotNullParameter(hash, "hash");
            Uri.Builder path = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
            if (hash.length() > 0) {
                // An empty hash leaves no query at all; otherwise a.png?x=1 with hash ab becomes
                // a.png?hash=ab, with the value inserted without encoding.
                path.encodedQuery("hash=" + hash);
            }
            return path.build();
        }
    }
}
