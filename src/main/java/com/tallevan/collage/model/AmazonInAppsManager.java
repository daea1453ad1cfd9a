/*
 * Supplies in-app pack data to the InAppsManager base class. It fetches a JSON object from an S3
 * bucket under a versioned key, parses it with InAppsParser, and allows a new fetch only after 30
 * minutes have passed since the last one. The local copy lives in the private file "in-apps.json".
 * The read stream for that file is opened once, at construction, while each call for a write
 * stream opens the file again. A single instance is shared and is built from the application
 * context.
 */
package com.tallevan.collage.model;

import android.content.Context;

import com.amazonaws.services.s3.model.S3Object;
import com.tallevan.collage.cloud.S3ClientProvider;
import com.tallevan.collage.model.pojo.InAppsSet;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AmazonInAppsManager extends InAppsManager {

    private static AmazonInAppsManager INSTANCE;
    public static final Companion Companion = new Companion();

    private final Context _context;
    private final long _delay;
    private final String _bucket;
    private final String _apiVersion;
    /**
     * Starts at 0, so the first canPerformRequest call passes; only getFreshInAppsHolder updates
     * it.
     */
    private long _lastRequestTimestamp;

    private final String resourceFile;

    private final InputStream cacheFileInputStream;

    private AmazonInAppsManager(Context context) {
        _context = context;
        _delay = 30 * 60 * 1000; // 30 minutes

        _bucket = "example-bucket";
        _apiVersion = "v1";

        String format = "%s/in-apps.json";
        // With the version above, the object key becomes "v1/in-apps.json".
        resourceFile = String.format(format, _apiVersion);

        InputStream inputStream = null;
        try {
            inputStream = _context.openFileInput("in-apps.json");
        } catch (FileNotFoundException e) {
        }

        // Stays null when no cached file exists yet, and getCacheFileInputStream then returns
        // null.
        cacheFileInputStream = inputStream;
    }

    @Override
    protected boolean canPerformRequest() {
        // Example: one fetch, then a check 29 minutes later gives 1,740,000 > 1,800,000, which is
        // false, so no request is made.
        return System.currentTimeMillis() - _lastRequestTimestamp > _delay;
    }

    @Override
    protected InputStream getCacheFileInputStream() {
        return cacheFileInputStream;
    }

    @Override
    protected OutputStream getCacheFileOutputStream() {
        try {
            // MODE_PRIVATE replaces any existing contents of the file.
            return _context.openFileOutput("in-apps.json", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    protected InAppsSet getFreshInAppsHolder() {
        InAppsParser parser = new InAppsParser();
        S3Object s3Object = S3ClientProvider.getClient(_context).getObject(_bucket, resourceFile);
        InAppsSet fresh = parser.parse(s3Object.getObjectContent());
        // Runs only after getObject and parse have returned, so an exception from getObject leaves
        // the timestamp unchanged.
        _lastRequestTimestamp = System.currentTimeMillis();
        // A failed parse yields null, so the manager keeps its holder and cache.
        return fresh;
    }

    public static AmazonInAppsManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public final AmazonInAppsManager getInstance(Context context) {
            // Keeps the application context rather than the caller's context.
            if (INSTANCE == null)
                INSTANCE = new AmazonInAppsManager(context.getApplicationContext());
            return INSTANCE;
        }
    }
}
