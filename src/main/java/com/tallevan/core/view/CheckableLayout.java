/*
 * Frame container whose checked flag adds the platform's state_checked to its drawable state, so
 * state-list backgrounds and foregrounds can reflect it.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public final class CheckableLayout extends FrameLayout implements Checkable {
  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  public CheckableLayout(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CheckableLayout(
      final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  private boolean checked;

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    // Rebuilds the drawable state through onCreateDrawableState so the change shows at once.
    refreshDrawableState();
  }

  @Override
  public void toggle() {
    setChecked(!isChecked());
  }

  @Override
  public int[] onCreateDrawableState(final int extraSpace) {
    // One extra slot is requested so mergeDrawableStates has room to write state_checked into the
    // array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }
}
