/*
 * An image button that darkens its drawable with a MULTIPLY color filter while pressed, and with a
 * fixed color while disabled. Two attributes set the pressed color and whether this state-driven
 * filtering is on. When filtering is off, the drawable instead gets the tint color permanently at
 * inflation, and setEnabled leaves it alone.
 */
package com.tallevan.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.tallevan.core.R;

public final class ColorFilterImageButton extends AppCompatImageButton {

	/**
	 * This is the pressed tint; the value 0 means no pressed tint is drawn.
	 */
	private int filterColor;
	private boolean filterEnabled = true;

	public ColorFilterImageButton(Context context) {
		super(context);
	}

	public ColorFilterImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	public ColorFilterImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray attr = this.getContext().obtainStyledAttributes(attrs, R.styleable.ColorFilterImageButton, 0, 0);
		filterColor = attr.getColor(R.styleable.ColorFilterImageButton_tintColor, 0);
		filterEnabled = attr.getBoolean(R.styleable.ColorFilterImageButton_applyFilter, filterEnabled);
		if (!filterEnabled) {
			// The drawable is mutated and replaced by a fresh copy from its constant state before
			// the filter is set, so the permanent tint lands on this button's own drawable.
			Drawable mutableDrawable = getDrawable().mutate();
			Drawable.ConstantState constantState = mutableDrawable.getConstantState();
			setImageDrawable(constantState.newDrawable());
			getDrawable().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		}
		attr.recycle();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// This runs on each drawable state change. A disabled button skips it, so the filter that
		// setEnabled applied stays in place.
		if (isEnabled() && filterEnabled) {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				if (isPressed() && filterColor != 0) {
					drawable.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
				} else {
					drawable.clearColorFilter();
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (!filterEnabled) {
			return;
		}

		if (enabled) {
			getDrawable().clearColorFilter();
		} else {
			getDrawable().setColorFilter(0x7E919191, PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void setImageResource(int resId) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// The old drawable's filter is cleared before it is replaced, so that drawable carries
			// no leftover tint.
			drawable.clearColorFilter();
		}
		super.setImageResource(resId);
	}
}
