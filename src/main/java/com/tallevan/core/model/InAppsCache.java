/*
 * Singleton that gives InAppsSync local file streams and a remote in-apps set. init must run
 * first, because it stores the application context and HTTP client in static fields that the
 * stream and network methods read. Bucket name, API version and request URL are lazy values, built
 * from string resources the first time they are read. A successful remote fetch records its time,
 * and isSyncEnabled is true only once more than 30 minutes have passed since then.
 */
package com.tallevan.core.model;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.Context;

import app.data.InAppsParser;
import app.data.InAppsSync;
import app.image.NetworkHelper;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;

public final class InAppsCache extends InAppsSync {
    private static Context appContext;
    private static OkHttpClient httpClient;
    private static long lastFetchTime;

    public static final InAppsCache instance = new InAppsCache();

    private static final Lazy bucketName = LazyKt.lazy(BucketNameProvider.INSTANCE);
    private static final Lazy apiVersion = LazyKt.lazy(ApiVersionProvider.INSTANCE);
    private static final Lazy inAppsUrl = LazyKt.lazy(InAppsUrlProvider.INSTANCE);

    private InAppsCache() {}

    public static final String apiVersionOf(InAppsCache cache) {
        return cache.readApiVersion();
    }

    public static final String bucketNameOf(InAppsCache cache) {
        return cache.readBucketName();
    }

    public static final Context getAppContext() {
        return appContext;
    }

    private final String readApiVersion() {
        return (String) apiVersion.getValue();
    }

    private final String readBucketName() {
        return (String) bucketName.getValue();
    }

    private final String readInAppsUrl() {
        return (String) inAppsUrl.getValue();
    }

    // Sync logic
    @Override
    protected boolean isSyncEnabled() {
        // 30 * 60 * 1000 = 1,800,000 ms. lastFetchTime starts at 0, so the first check is true,
        // and a failed fetch leaves it unchanged, so the check stays true.
        return System.currentTimeMillis() - lastFetchTime > 30 * 60 * 1000; // 30 minutes
    }

    @Override
    protected InputStream openInputStream() {
        Object result;
        try {
            Context context = appContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                context = null;
            }
            // A missing file or an unset context ends in the catch, and either case makes this
            // method return null instead of throwing.
            result = context.openFileInput("in-apps.json");
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            return null;
        }
        return (InputStream) result;
    }

    @Override
    protected OutputStream openOutputStream() {
        Object result;
        try {
            Context context = appContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                context = null;
            }
            // MODE_PRIVATE: an existing file is overwritten and the file is private to this app.
            result = context.openFileOutput("in-apps.json", Context.MODE_PRIVATE);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // An unset context or a file that cannot be opened for writing gives null rather than an
        // exception.
        if (result instanceof Result.Failure) {
            return null;
        }
        return (OutputStream) result;
    }

    @Override
    protected InAppsSet getRemoteSet() {
        try {
            OkHttpClient client = httpClient;
            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("httpClient");
                client = null;
            }
            Request request = new Request.Builder()
                    .url(NetworkHelper.instance.serverUrl(appContext, readInAppsUrl()))
                    .get()
                    .build();
            // Any exception here goes to the catch and yields an empty set: an unset client, a
            // failed call, a missing body, or a null parse result caught by checkNotNull.
            InputStream body = client.newCall(request).execute().body().byteStream();
            InAppsSet result = new InAppsParser().parse(body);
            Intrinsics.checkNotNull(result);

            // Set only after a successful parse, so the 30-minute window counts from the last good
            // fetch.
            lastFetchTime = System.currentTimeMillis();
            return result;
        } catch (Exception e) {
            return new InAppsSet();
        }
    }

    public final void init(Context context, OkHttpClient httpClient) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");

        // Saving application context safely
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        // Keeping the application context rather than the one passed in avoids holding on to an
        // activity that may be destroyed.
        appContext = applicationContext;
        InAppsCache.httpClient = httpClient;
    }
}
