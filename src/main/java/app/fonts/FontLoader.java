/*
 * Loads downloadable-font typefaces through a font provider and keeps them in a shared in-memory
 * cache of 16 entries, keyed by request id and style. getFontAsync and getFontSync both check the
 * cache first and then run loadFontInternal. loadFontInternal fetches the font family, reduces the
 * fetch status to one result code with getFontResultStatus, builds the typeface and caches it on
 * success. The async path merges concurrent requests for the same key, so only the first caller
 * starts a fetch. Results reach callers as TypefaceResult, where code 0 means a typeface is
 * present.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontLoader {

    static final LruCache typefaceCache = new LruCache(16);
    private static final ExecutorService fontExecutor = RequestExecutor.createDefaultExecutor(
            "fonts-androidx",
            10,
            10000
    );

    static final Object requestLock = new Object();
    /**
     * Maps a cache key to the callbacks waiting on its running fetch; a key is present only while
     * that fetch runs, and every access holds requestLock.
     */
    static final SimpleArrayMap pendingRequests =
            new SimpleArrayMap();

    private static String createCacheKey(FontRequest request, int style) {
        // For example, a request with id "abc" and style 1 gives "abc-1", so the same font in
        // another style is cached separately.
        return request.getId() + "-" + style;
    }

    private static int getFontResultStatus(FontsContractCompat.FontFamilyResult fetchResult) {
        int resultCode;
        // Reduces the fetch to one code. Status 0 with no fonts gives 1. Status 0 with fonts gives
        // the code of the first font whose code is not 0, with any negative code turned into -3,
        // or 0 if every font reports 0. Status 1 gives -2, and any other status gives -3. Fonts
        // reporting 0, 2 and -1 give 2, because the loop stops at the first nonzero code.
        if (fetchResult.getStatusCode() == 0) {
            FontsContractCompat.FontInfo[] entries = fetchResult.getFonts();
            if (entries == null || entries.length == 0) {
                resultCode = 1;
            } else {
                resultCode = 0;
                for (FontsContractCompat.FontInfo entry : entries) {
                    int statusCode = entry.getResultCode();
                    if (statusCode != 0) {
                        if (statusCode < 0) {
                            resultCode = -3;
                        } else {
                            resultCode = statusCode;
                        }
                        break;
                    }
                }
            }
        } else if (fetchResult.getStatusCode() == 1) {
            resultCode = -2;
        } else {
            resultCode = -3;
        }
        return resultCode;
    }

    static TypefaceResult loadFontInternal(String cacheKey, Context context, FontRequest request, int style) {
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }

        final FontsContractCompat.FontFamilyResult result;
        try {
            result = FontProvider.getFontFamilyResult(
                    context,
                    request,
                    null);
        } catch (PackageManager.NameNotFoundException e) {
            // A provider package that cannot be found ends the load with code -1, and nothing is
            // cached.
            return new TypefaceResult(-1);
        }

        int resultCode = getFontResultStatus(result);
        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }

        typeface = TypefaceCompat.createFromFontInfo(context,
                null, result.getFonts(), style);
        if (typeface != null) {
            // Only successes are cached, so a failed load is tried again on the next request.
            typefaceCache.put(cacheKey, typeface);
            return new TypefaceResult(typeface);
        } else {
            // The typeface could not be created from the fetched fonts.
            return new TypefaceResult(-3);
        }
    }

    // Internal TypefaceResult holder class to be used as a return value of this Loader.
    static final class TypefaceResult {
        /**
         * Null whenever resultCode is not 0.
         */
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(int result) {
            typeface = null;
            resultCode = result;
        }

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            resultCode = 0;
        }

        boolean isSuccess() {
            return resultCode == 0;
        }
    }

    static Typeface getFontAsync(
            final Context context,
            final FontRequest request,
            final int style,
            Executor executor,
            final CallbackWithHandler callback) {

        final String cacheKey = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            // On a cache hit the callback runs on the calling thread before this returns, and no
            // fetch or pending entry is created.
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        Consumer wrappedCallback = new Consumer() {
            @Override
            public void accept(Object it) {
                deliver((TypefaceResult) it);
            }
            public void deliver(TypefaceResult result) {
                if (result == null) {
                    // A missing result counts as a load failure.
                    result = new TypefaceResult(-3);
                }
                callback.onTypefaceResult(result);
            }
        };

        synchronized (requestLock) {
            ArrayList pendingReplies =
                    (ArrayList) pendingRequests.get(cacheKey);
            // A request for this key is already running; this callback gets its result too.
            if (pendingReplies != null) {
                pendingReplies.add(wrappedCallback);
                // Returns null at once, and the duplicate caller starts no fetch of its own.
                return null;
            }

            // First request for this key: start its callback list.
            pendingReplies = new ArrayList<>();
            pendingReplies.add(wrappedCallback);
            pendingRequests.put(cacheKey, pendingReplies);
        }

        Callable<TypefaceResult> fetchTask = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    // Any exception from the load becomes code -3, so the waiting callbacks still
                    // get a result.
                    return loadFontInternal(cacheKey, context, request, style);
                } catch (Throwable t) {
                    return new TypefaceResult(-3);
                }
            }
        };

        // A null executor falls back to the shared font executor.
        Executor targetExecutor = (executor == null) ? fontExecutor : executor;
        RequestExecutor.execute(targetExecutor, fetchTask, new Consumer() {
            @Override
            public void accept(Object it) {
                dispatch((TypefaceResult) it);
            }
            public void dispatch(TypefaceResult result) {
                // Take the pending callbacks out under the lock, then notify them outside it.
                final ArrayList callbacksToNotify;
                synchronized (requestLock) {
                    callbacksToNotify = (ArrayList) pendingRequests.get(cacheKey);
                    if (callbacksToNotify == null) {
                        return;
                    }
                    // Removing the list before notifying means a request arriving during
                    // notification starts a new fetch, which finds the typeface in the cache if
                    // this load succeeded.
                    pendingRequests.remove(cacheKey);
                }
                for (int i = 0; i < callbacksToNotify.size(); ++i) {
                    ((Consumer) callbacksToNotify.get(i)).accept(result);
                }
            }
        });
        // A cache miss returns null here, and the typeface arrives only through the callback.
        return null;
    }

    static Typeface getFontSync(final Context context, final FontRequest request,
            final CallbackWithHandler callback, final int style,
            final int timeoutInMillis) {
        final String cacheKey = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        // A timeout of -1 runs the load on the calling thread with no time limit.
        if (timeoutInMillis == -1) {
            TypefaceResult resultWrapper = loadFontInternal(cacheKey, context, request, style);
            callback.onTypefaceResult(resultWrapper);
            return resultWrapper.typeface;
        }

        Callable<TypefaceResult> fetchTask = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return loadFontInternal(cacheKey, context, request, style);
            }
        };
        try {
            if (false) {
                throw (InterruptedException) null;
            }
            // Otherwise the load is handed to the shared font executor together with
            // timeoutInMillis, and its result goes to the callback.
            TypefaceResult result = (TypefaceResult) RequestExecutor.submit(fontExecutor, fetchTask, timeoutInMillis);
            callback.onTypefaceResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // An interrupted wait reports code -3 and returns null.
            callback.onTypefaceResult(new TypefaceResult(-3));
            return null;
        }
    }
}
