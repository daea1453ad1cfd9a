package app.image2;

import F3.g_2;
import F3.k_2;

import android.net.Uri;

import com.squareup.picasso.j_2;

public abstract class UriHashKeyer implements j_2 {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Keeps scheme, authority and path, dropping any existing query and fragment. The hash
         * goes in unescaped, so it must already be URL-safe; an empty hash adds no query.
         */
        public final Uri buildHashedUri(Uri uri, String str) {
            k_2.g(uri, "uri");
            k_2.g(str, "hash");
            Uri.Builder path = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
            if (str.length() > 0) {
                path.encodedQuery("hash=" + str);
            }
            Uri build = path.build();
            k_2.f(build, "Builder()\n              \u2026                }.build()");
            return build;
        }
    }
}
