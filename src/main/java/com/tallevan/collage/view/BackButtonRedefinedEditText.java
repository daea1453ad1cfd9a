/*
 * An EditText that claims the back key before the input method sees it and hands it to a listener,
 * instead of letting the input method or the view act on it.
 */
package com.tallevan.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public final class BackButtonRedefinedEditText extends AppCompatEditText {
	private OnBackPressedListener backPressedListener;

	public BackButtonRedefinedEditText(Context context) {
		// Passing editTextStyle as the default style attribute keeps the look of a plain EditText
		// when the view is built in code.
		this(context, null, androidx.appcompat.R.attr.editTextStyle);
	}

	public BackButtonRedefinedEditText(Context context, AttributeSet attrs) {
		this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
	}

	public BackButtonRedefinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A listener must be set through setOnBackPressed before back reaches this view. It
			// runs once, on the key's release.
			if (event.getAction() == KeyEvent.ACTION_UP)
				backPressedListener.onBackPressed();
			// Returning true for both the press and the release consumes the whole back gesture,
			// so the down event does not reach the input method either.
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface OnBackPressedListener {
		void onBackPressed();
	}

	public final void setOnBackPressed(OnBackPressedListener backPressedListener) {
		this.backPressedListener = backPressedListener;
	}
}
