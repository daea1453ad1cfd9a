package com.tallevan.core.model;

import F3.Intrinsics;
import F3.Lambda;
import jvm.StringCompanion;

import functions.Function0;

import java.util.Arrays;

final class InAppsUrlProvider extends Lambda implements Function0 {
    public static final InAppsUrlProvider INSTANCE = new InAppsUrlProvider();

    InAppsUrlProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        StringCompanion companion = StringCompanion.INSTANCE;
        String format = String.format("https://inapps.example/%s/%s/in-apps.json", Arrays.copyOf(new Object[]{InAppsCache.bucketNameOf(InAppsCache.instance), InAppsCache.apiVersionOf(InAppsCache.instance)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }
}
