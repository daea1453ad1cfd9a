package com.tallevan.core;

import F3.Intrinsics;

import android.content.Context;

import logging.ErrorLog;

final class ReleaseLogTree extends ErrorLog.Tree {
    private final Context context;

    public ReleaseLogTree(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * The body is empty, so every message and throwable sent here is dropped.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
