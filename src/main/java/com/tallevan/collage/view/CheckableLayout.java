/*
 * A FrameLayout that keeps a checked flag and adds state_checked to its drawable state while the
 * flag is set, so state-list drawables on it can show a checked look.
 */
package com.tallevan.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public final class CheckableLayout extends FrameLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
	private boolean checked;

	public CheckableLayout(Context context) {
		this(context, null, 0);
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that mergeDrawableStates has room to append state_checked
		// to the array.
		int[] states = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			View.mergeDrawableStates(states, CHECKED_STATE_SET);
		}
		return states;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Without this call, drawables would keep the old state until some other change rebuilt
		// it; the refresh calls onCreateDrawableState again.
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
