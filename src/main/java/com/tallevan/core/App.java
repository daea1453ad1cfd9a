/*
 * Application class that, on start, sets a default crash handler, a VM StrictMode policy and
 * vector-resource support. It then builds one OkHttpClient that adds a Basic Authorization header
 * to each request, and shares it between the in-app cache and Picasso's request handler. The
 * billing, font and image singletons are initialized alongside, and the release log tree is
 * planted last.
 */
package com.tallevan.core;

import kotlin.jvm.internal.Intrinsics;

import app.image.FontRegistry;
import app.image.ImageCache;

import app.billing.BillingManager;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Application;
import android.os.StrictMode;

import java.io.IOException;

import androidx.appcompat.app.AppCompatDelegate;

import app.image.DiskImageCache;
import app.image.NetworkHelper;

import com.tallevan.core.model.InAppsCache;
import com.tallevan.core.ui.edit.utils.ImageProvider;
import com.squareup.picasso.Picasso;

import imageloader.CacheRequestHandler;

import timber.log.Timber;

import kotlin.Pair;


public class App extends Application {

    private final void plantLogTree() {
        Timber.Forest.plant(new ReleaseLogTree(this));
    }

    private final void initClients() {
        // Adds basic-auth credentials to every request
        Interceptor authInterceptor = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                Intrinsics.checkNotNullParameter(chain, "chain");
                // The config pair is loaded again for every request, and its first and second
                // values become the user name and password in the header.
                Pair<String, String> pair = NetworkHelper.instance.loadConfig(App.this);
                String credentials = Credentials.basic(pair.getFirst(), pair.getSecond());
                Request request = chain.request().newBuilder()
                        .header("Authorization", credentials)
                        .build();
                return chain.proceed(request);
            }
        };


        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .build();


        BillingManager.INSTANCE.init(this);
        InAppsCache.instance.init(this, client);
        FontRegistry.instance.init(this);
        ImageCache.instance.init(this);


        ImageProvider.Factory factory = ImageProvider.Companion;
        // Picasso gets a handler that fetches through the same authenticated client and keeps
        // images in a disk cache, and the built instance becomes the fetcher ImageProvider uses.
        Picasso picasso = new Picasso.Builder(this)
                .addRequestHandler(new CacheRequestHandler(client, new DiskImageCache(this)))
                .build();
        factory.setImageFetcher(picasso);
    }


    @Override
    public void onCreate() {
        // Installed before super.onCreate, so exceptions thrown during the rest of startup already
        // reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initClients();
        // Planted after initClients, so log calls made during client setup find no tree from this
        // class.
        plantLogTree();
    }
}
