/*
 * A smoothScrollToPosition call on the RecyclerView lands here and reuses one SpeedScroller,
 * retargeted each time, whose per-pixel timing comes from the speed passed to the constructor.
 */
package com.tallevan.core.ui.purchase;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is a horizontal, non-reversed list whose smooth scrolls run at a fixed, caller-chosen
 * speed. The user can't scroll it by touch until setScrollingEnabled(true); smooth scrolls run
 * either way.
 */
public final class PurchaseLayoutManager extends LinearLayoutManager {
  private final LinearSmoothScroller smoothScroller;
  private boolean scrollingEnabled;

  public PurchaseLayoutManager(Context context, float speed) {
    super(context, RecyclerView.HORIZONTAL, false);
    smoothScroller = new SpeedScroller(context, speed);
  }

  @Override
  public void smoothScrollToPosition(
      RecyclerView recyclerView, RecyclerView.State state, int position) {
    Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
    Intrinsics.checkNotNullParameter(state, "state");
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

  public void setScrollingEnabled(boolean enabled) {
    scrollingEnabled = enabled;
  }

  @Override
  public boolean canScrollHorizontally() {
    // Returns true only when the flag is set and the orientation is horizontal, which the
    // constructor fixes.
    return scrollingEnabled && super.canScrollHorizontally();
  }

  private static final class SpeedScroller extends LinearSmoothScroller {
    final float speed;

    SpeedScroller(Context context, float speed) {
      super(context);
      this.speed = speed;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      Intrinsics.checkNotNullParameter(displayMetrics, "displayMetrics");
      // speed acts as milliseconds per inch of travel: with speed 100 on a 400 dpi screen each
      // pixel takes 0.25 ms, so a 1000 px scroll lasts about 250 ms, and a larger speed value
      // scrolls more slowly.
      return speed / displayMetrics.densityDpi;
    }
  }
}
