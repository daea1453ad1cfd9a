package app.image2;

import F3.k_2;

import M3.j_2;
import M3.l_2;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Stores image bytes under the app cache directory, keyed by a short name derived from each URI.
 */
public final class DiskImageCache {
    private final String cacheDirName = "amazon-cache";
    private k3.a_2 diskLruCache;
    private final int maxSizeBytes = 314572800;
    private final int minSizeBytes = 5242880;

    public DiskImageCache(Context context) {
        k_2.g(context, "context");
        try {
            File file = new File(context.getApplicationContext().getCacheDir(), this.cacheDirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            // An IOException here is swallowed, leaving diskLruCache null for the object's
            // lifetime.
            this.diskLruCache = k3.a_2.c0(file, 2, 1, calculateCacheSize(file));
        } catch (IOException unused) {
        }
    }

    // A fiftieth of the volume size, clamped between the minimum and maximum.
    private final long calculateCacheSize(File file) {
        long size = (long) this.minSizeBytes;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // Example: a 64 GiB volume gives about 1.37 GB, cut to maxSizeBytes (300 MiB); a 128
            // MiB volume gives about 2.7 MB, raised to minSizeBytes (5 MiB). If StatFs rejects the
            // path, the minimum is used.
            size = (statFs.getBlockCountLong() * statFs.getBlockSizeLong()) / 50;
        } catch (IllegalArgumentException unused) {
        }
        return Math.max(Math.min(size, (long) this.maxSizeBytes), (long) this.minSizeBytes);
    }

    private final void logError(Exception exc) {
        k4.a_2.a.c(exc);
    }

    /**
     * Only the last path segment and the "hash" query feed the key: ".../IMG-01.jpg?hash=Ab9"
     * becomes "img01jpgab9". A missing hash appends the text "null". Keys are cut to 120
     * characters, so URIs alike up to there share an entry.
     */
    private final String toCacheKey(Uri uri) {
        String queryParameter = uri.getQueryParameter("hash");
        String lowerCase = (uri.getLastPathSegment() + "_" + queryParameter).toLowerCase(Locale.ROOT);
        k_2.f(lowerCase, "toLowerCase(...)");
        String sanitized = new j_2("[^a-zA-Z0-9]").c(lowerCase, "");
        if (sanitized.length() > 120) {
            String substring = sanitized.substring(0, 120);
            k_2.f(substring, "substring(...)");
            return substring;
        }
        return sanitized;
    }

    /**
     * Copies in 1 KiB chunks until end of stream; neither stream is closed here.
     */
    private final void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return;
            }
            outputStream.write(buffer, 0, read);
        }
    }

    public final boolean contains(Uri uri) {
        boolean found;
        k_2.g(uri, "uri");
        k3.a_2.e_2 snapshot;
        try {
            k3.a_2 cache = this.diskLruCache;
            k_2.d(cache);
            snapshot = cache.V(toCacheKey(uri));
            if (snapshot != null) {
                found = true;
            } else {
                found = false;
            }
            // Only a snapshot that was actually obtained needs closing.
            if (snapshot == null) {
                return found;
            }
        } catch (Exception e) {
            // Any Exception from the lookup is logged and reported as not cached.
            logError(e);
            return false;
        } catch (Throwable th) {
            throw th;
        }
        snapshot.close();
        return found;
    }

    public final InputStream get(Uri uri) {
        k_2.g(uri, "uri");
        try {
            if (false) {
                throw (IOException) null;
            }
            k3.a_2 cache = this.diskLruCache;
            k_2.d(cache);
            String uri2 = uri.toString();
            k_2.f(uri2, "uri.toString()");
            k3.a_2.e_2 snapshot = cache.V(toCacheKey(Uri.parse(l_2.z0(uri2, "\n", null, 2, null))));
            if (snapshot != null) {
                return snapshot.b(0);
            }
            return null;
        } catch (IOException e) {
            logError(e);
            return null;
        }
    }

    public final void put(Uri uri, InputStream inputStream) {
        k3.a_2.c_2 editor = null;
        k_2.g(uri, "uri");
        k_2.g(inputStream, "input");
        try {
            k3.a_2 cache = this.diskLruCache;
            k_2.d(cache);
            // A null editor means this key cannot be written now; the input stays unread.
            editor = cache.T(toCacheKey(uri));
            if (editor == null) {
                return;
            }
            OutputStream out = editor.f(0);
            k_2.f(out, "out");
            copyStream(inputStream, out);
            editor.e();
        } catch (IOException e) {
            logError(e);
            if (editor != null) {
                try {
                    editor.a();
                } catch (IOException unused) {
                }
            }
        }
    }
}
