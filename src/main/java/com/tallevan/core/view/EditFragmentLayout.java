/*
 * Relative layout that reports every touch passing through it to one optional listener, without
 * ever taking the touch away from its children.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class EditFragmentLayout extends RelativeLayout {

    private OnScreenTouchListener onScreenTouchListener;

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent event) {
        OnScreenTouchListener onScreenTouchListener = this.onScreenTouchListener;
        if (onScreenTouchListener != null) {
            onScreenTouchListener.onScreenTouch(event);
        }
        return false;
    }

    /**
     * Passing null stops the reports.
     */
    public final void setOnScreenTouchEventListener(OnScreenTouchListener listener) {
        this.onScreenTouchListener = listener;
    }

    public interface OnScreenTouchListener {
        void onScreenTouch(MotionEvent motionEvent);
    }

    public EditFragmentLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EditFragmentLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
