/*
 * Lazy initializer for the in-apps URL; it formats the bucket name and then the API version into a
 * fixed template, so its first run also resolves both of those values.
 */
package com.tallevan.core.model;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class InAppsUrlProvider extends Lambda implements Function0 {
    public static final InAppsUrlProvider INSTANCE = new InAppsUrlProvider();

    InAppsUrlProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        return String.format("https://inapps.example/%s/%s/in-apps.json", InAppsCache.bucketNameOf(InAppsCache.instance), InAppsCache.apiVersionOf(InAppsCache.instance));
    }
}
