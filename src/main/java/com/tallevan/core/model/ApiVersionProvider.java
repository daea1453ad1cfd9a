/*
 * Initializer for InAppsCache's lazy apiVersion, which reads the API version string resource
 * through the application context that cache stores.
 */
package com.tallevan.core.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import android.content.Context;

import imageloader.StringRes;

final class ApiVersionProvider extends Lambda implements Function0 {
    public static final ApiVersionProvider INSTANCE = new ApiVersionProvider();

    ApiVersionProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        Context context = InAppsCache.getAppContext();
        // Before InAppsCache.init stores a context this throws, and the lazy value stays unset, so
        // a later read runs this again.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            context = null;
        }

        String string = context.getResources().getString(StringRes.amazonApiVersion);
        return string;
    }
}
