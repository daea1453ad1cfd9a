/*
 * Timber tree planted by App at startup; it holds the given context, and its log method is empty,
 * so the entries it receives go nowhere.
 */
package com.tallevan.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import timber.log.Timber;

final class ReleaseLogTree extends Timber.Tree {
    private final Context context;

    public ReleaseLogTree(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
