package com.tallevan.core.ui.main;

import android.view.View;

/**
 * Click listener of the start screen's signature label. The label is information only, so a click
 * does nothing.
 */
public final class LabelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
