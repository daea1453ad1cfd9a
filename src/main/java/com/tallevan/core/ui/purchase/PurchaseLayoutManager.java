package com.tallevan.core.ui.purchase;

import F3.Intrinsics;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is a horizontal, non-reversed list whose smooth scrolls run at a fixed, caller-chosen
 * speed.
 */
public final class PurchaseLayoutManager extends LinearLayoutManager {
  private final LinearSmoothScroller smoothScroller;

  public PurchaseLayoutManager(Context context, float speed) {
    super(context, RecyclerView.HORIZONTAL, false);
    smoothScroller = new SpeedScroller(context, speed);
  }

  @Override
  public void smoothScrollToPosition(
      RecyclerView recyclerView, RecyclerView.State state, int position) {
    Intrinsics.g(recyclerView, "recyclerView");
    Intrinsics.g(state, "state");
    // The same scroller instance is reused for every call rather than a new one being made per
    // scroll.
    smoothScroller.p(position);
    startSmoothScroll(smoothScroller);
  }

  private static final class SpeedScroller extends LinearSmoothScroller {
    final float speed;

    SpeedScroller(Context context, float speed) {
      super(context);
      this.speed = speed;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      Intrinsics.g(displayMetrics, "displayMetrics");
      // The result is milliseconds per pixel, so speed works as milliseconds per inch and a larger
      // value scrolls more slowly. For example, 100 at 440 dpi gives about 0.227 ms per pixel.
      return speed / displayMetrics.densityDpi;
    }
  }
}
