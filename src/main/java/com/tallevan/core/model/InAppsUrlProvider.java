package com.tallevan.core.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

import kotlin.jvm.functions.Function0;

import java.util.Arrays;

final class InAppsUrlProvider extends Lambda implements Function0 {
    public static final InAppsUrlProvider INSTANCE = new InAppsUrlProvider();

    InAppsUrlProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = String.format("https://inapps.example/%s/%s/in-apps.json", Arrays.copyOf(new Object[]{InAppsCache.bucketNameOf(InAppsCache.instance), InAppsCache.apiVersionOf(InAppsCache.instance)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }
}
