/*
 * Image button that implements Checkable by swapping between two drawable resources. XML
 * attributes give the checked and unchecked images and the starting state. Every state change goes
 * through setChecked, which keeps the shown image in step with the flag. A click toggles the state
 * after the normal click handling has run.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import imageloader.ColorFilterImageButtonStyleable;

public final class TwoStateImageButton extends AppCompatImageButton implements Checkable {

    private boolean checked;

    private int checkedImageResId;

    private int uncheckedImageResId;

    public interface OnStateChangeListener {
    }

    private final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ColorFilterImageButtonStyleable.TwoStateImageButton, 0, 0);
        // The current field values (0, 0 and false) serve as defaults when an attribute is absent.
        this.checkedImageResId = typedArray.getResourceId(ColorFilterImageButtonStyleable.TwoStateImageButton_checkedImage, this.checkedImageResId);
        this.uncheckedImageResId = typedArray.getResourceId(ColorFilterImageButtonStyleable.TwoStateImageButton_uncheckedImage, this.uncheckedImageResId);
        this.checked = typedArray.getBoolean(ColorFilterImageButtonStyleable.TwoStateImageButton_checked, this.checked);
        typedArray.recycle();
        setImageResource(this.checked ? this.checkedImageResId : this.uncheckedImageResId);
    }

    @Override // android.widget.Checkable
    public boolean isChecked() {
        return this.checked;
    }

    @Override // android.view.View
    public boolean performClick() {
        // Click listeners run inside super.performClick, so they see the state from before the
        // toggle; the method returns super's result.
        boolean handled = super.performClick();
        toggle();
        return handled;
    }

    @Override // android.widget.Checkable
    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(this.checked ? this.checkedImageResId : this.uncheckedImageResId);
    }

    public final void setOnStateChangeListener(OnStateChangeListener listener) {
    }

    @Override // android.widget.Checkable
    public void toggle() {
        // Going through setChecked updates the image as well.
        setChecked(!isChecked());
    }

    public TwoStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }
}
