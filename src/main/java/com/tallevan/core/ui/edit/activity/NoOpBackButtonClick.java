package com.tallevan.core.ui.edit.activity;

import functions.Function0;

import F3.Lambda;

import stdlib.UnitValue;

/**
 * Default back-button callback. Invoking it does nothing and returns the Unit value.
 */
final class NoOpBackButtonClick extends Lambda implements Function0 {
    public static final NoOpBackButtonClick INSTANCE = new NoOpBackButtonClick();

    NoOpBackButtonClick() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return UnitValue.INSTANCE;
    }

    public final void doNothing() {
    }
}
