/*
 * Shared callback that NewTextEditText holds until a back-press handler is set; invoke does
 * nothing and returns Unit.
 */
package com.tallevan.core.ui.edit.activity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class NoOpBackButtonClick extends Lambda implements Function0 {
    public static final NoOpBackButtonClick INSTANCE = new NoOpBackButtonClick();

    NoOpBackButtonClick() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
