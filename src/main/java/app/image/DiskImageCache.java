/*
 * Keeps downloaded image bytes in a DiskLruCache under the app's cache directory, sized at a
 * fiftieth of the volume's total size within fixed bounds. Every entry is keyed by toCacheKey,
 * which is built from the URI's last path segment and its hash query parameter. So two URIs that
 * differ only in host or earlier path share an entry. put copies a stream into an entry, get opens
 * one for reading and contains checks that one exists; all three log errors with Timber instead of
 * throwing them.
 */
package app.image;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.jakewharton.disklrucache.DiskLruCache;

import timber.log.Timber;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class DiskImageCache {
    private final String cacheDirName = "amazon-cache";
    private DiskLruCache diskLruCache;
    private final int maxSizeBytes = 314572800;
    private final int minSizeBytes = 5242880;

    public DiskImageCache(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            File file = new File(context.getApplicationContext().getCacheDir(), this.cacheDirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            // An IOException here leaves diskLruCache null for the object's lifetime; get and put
            // then act as for a missing entry.
            this.diskLruCache = DiskLruCache.open(file, 2, 1, calculateCacheSize(file));
        } catch (IOException unused) {
        }
    }

    // A fiftieth of the volume size, clamped between the minimum and maximum.
    private final long calculateCacheSize(File file) {
        long size = this.minSizeBytes;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // A 10,000,000,000-byte volume gives 200,000,000, which is inside the bounds; a
            // 100,000,000-byte volume gives 2,000,000, which is raised to the 5,242,880 minimum.
            size = (statFs.getBlockCountLong() * statFs.getBlockSizeLong()) / 50;
        } catch (IllegalArgumentException unused) {
        }
        return Math.max(Math.min(size, this.maxSizeBytes), this.minSizeBytes);
    }

    private final void logError(Exception e) {
        Timber.Forest.e(e);
    }

    private final String toCacheKey(Uri uri) {
        String queryParameter = uri.getQueryParameter("hash");
        // String concatenation turns a missing hash parameter into the text null. For
        // .../Photo-1.PNG?hash=AB12 the joined text photo-1.png_ab12 becomes photo1pngab12 once it
        // is lowercased and every non-alphanumeric, underscore included, is dropped.
        String lowerCase = (uri.getLastPathSegment() + "_" + queryParameter).toLowerCase(Locale.ROOT);
        String sanitized = new Regex("[^a-zA-Z0-9]").replace(lowerCase, "");
        // Keys are cut to 120 characters, so two long names that share their first 120 characters
        // map to one entry.
        if (sanitized.length() > 120) {
            String substring = sanitized.substring(0, 120);
            return substring;
        }
        return sanitized;
    }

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
        Intrinsics.checkNotNullParameter(uri, "uri");
        DiskLruCache.Snapshot snapshot;
        try {
            DiskLruCache cache = this.diskLruCache;
            Intrinsics.checkNotNull(cache);
            // A null cache makes checkNotNull throw, and the catch below turns that into a logged
            // false.
            snapshot = cache.get(toCacheKey(uri));
            if (snapshot != null) {
                found = true;
            } else {
                found = false;
            }
            if (snapshot == null) {
                return found;
            }
        } catch (Exception e) {
            logError(e);
            return false;
        }
        snapshot.close();
        return found;
    }

    public final InputStream get(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        try {
            DiskLruCache cache = this.diskLruCache;
            if (cache == null) {
                return null;
            }
            String uri2 = uri.toString();
            // Only the part of the URI string before its first newline is keyed; a string with no
            // newline is used whole.
            DiskLruCache.Snapshot snapshot = cache.get(toCacheKey(Uri.parse(StringsKt.substringBefore(uri2, "\n", uri2))));
            if (snapshot != null) {
                // Value index 0 is the single value each entry holds, since the cache was opened
                // with a value count of 1.
                return snapshot.getInputStream(0);
            }
            return null;
        } catch (IOException e) {
            logError(e);
            return null;
        }
    }

    public final void put(Uri uri, InputStream inputStream) {
        DiskLruCache.Editor editor = null;
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(inputStream, "input");
        try {
            DiskLruCache cache = this.diskLruCache;
            if (cache == null) {
                return;
            }
            editor = cache.edit(toCacheKey(uri));
            // edit returns null while another edit of the same key is open, and then nothing is
            // written.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            copyStream(inputStream, out);
            editor.commit();
        } catch (IOException e) {
            logError(e);
            if (editor != null) {
                try {
                    // Aborting discards the partly written entry, so a later get does not return
                    // it.
                    editor.abort();
                } catch (IOException unused) {
                }
            }
        }
    }
}
