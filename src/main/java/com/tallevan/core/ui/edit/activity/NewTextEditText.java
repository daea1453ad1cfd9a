package com.tallevan.core.ui.edit.activity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public final class NewTextEditText extends AppCompatEditText {
    private Function0 onBackButtonClick;

    public NewTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        onBackButtonClick = NoOpBackButtonClick.INSTANCE;
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final Function0 getOnBackButtonClick() {
        return onBackButtonClick;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");

        // keyCode 4 is KEYCODE_BACK and action 1 is ACTION_UP, so the callback fires once per back
        // release.
        if (keyCode == 4 && event.getAction() == 1) {
            onBackButtonClick.invoke();
        }

        // Every key, the back press included, goes on to the input method and the view as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setGravity(int gravity) {
        // 16 is Gravity.CENTER_VERTICAL, which is added to whatever gravity is requested.
        super.setGravity(gravity | 16);
    }

    public final void setOnBackButtonClick(Function0 onBackButtonClick) {
        Intrinsics.checkNotNullParameter(onBackButtonClick, "<set-?>");
        this.onBackButtonClick = onBackButtonClick;
    }

    @Override
    public void setPaintFlags(int flags) {
        // 1 is Paint.ANTI_ALIAS_FLAG, which is forced on whatever flags are set.
        super.setPaintFlags(flags | 1);
    }
}
