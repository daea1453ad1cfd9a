/*
 * Function object for a Kotlin lazy value: each invoke asks WindowViewUtils for the content size
 * of the stored context and returns it as a Point.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.graphics.Point;

import app.image.WindowViewUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ScreenSizeProvider extends Lambda implements Function0 {
    final Context context;

    ScreenSizeProvider(Context context) {
        super(0);
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Point invoke() {
        return WindowViewUtils.getContextContentSize(context);
    }
}
