/*
 * A linear layout manager whose programmatic smooth scrolls all run through one SpeedScroller,
 * built once with the given speed factor, so they move at that factor's pace rather than the
 * default one.
 */
package com.tallevan.collage.ui.purchase;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class PurchaseLayoutManager extends LinearLayoutManager {

    private final LinearSmoothScroller scroller;

    public PurchaseLayoutManager(Context context, float speed) {
        super(context);

        scroller = new SpeedScroller(speed, context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The single scroller is reused on every call, so its target must be reset before it
        // starts each time.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
