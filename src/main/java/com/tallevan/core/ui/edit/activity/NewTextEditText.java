package com.tallevan.core.ui.edit.activity;

import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public final class NewTextEditText extends AppCompatEditText {
    private Function0 onBackButtonClick;

    public NewTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        onBackButtonClick = NoOpBackButtonClick.INSTANCE;
    }

    public final Function0 getOnBackButtonClick() {
        return onBackButtonClick;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The callback fires once per back release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackButtonClick.invoke();
        }

        // Every key, the back press included, goes on to the input method and the view as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setGravity(int gravity) {
        // CENTER_VERTICAL is added to whatever gravity is requested.
        super.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public final void setOnBackButtonClick(Function0 onBackButtonClick) {
        this.onBackButtonClick = onBackButtonClick;
    }

    @Override
    public void setPaintFlags(int flags) {
        // Anti-aliasing is forced on whatever flags are set.
        super.setPaintFlags(flags | Paint.ANTI_ALIAS_FLAG);
    }
}
