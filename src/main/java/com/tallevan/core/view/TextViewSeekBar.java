/*
 * Seek bar inflated from a view binding, with a text label that shows the progress as a percentage
 * above the thumb. setLabelStartPosition places a second label at a chosen progress and records
 * its x, which decides whether the text is signed. setThumbPosition rewrites and moves the text.
 * The constructor posts one call after layout, and nothing here calls it again on progress
 * changes.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.binding.TextViewSeekBarBinding;

public final class TextViewSeekBar extends RelativeLayout {

    private final TextViewSeekBarBinding binding;

    private int labelStartPosition;

    private static final void syncThumbPosition(TextViewSeekBar textViewSeekBar) {
        textViewSeekBar.setThumbPosition(textViewSeekBar.binding.textviewSeekbar.getProgress());
    }

    private final int progressToX(int progress) {
        SeekBar seekBar = this.binding.textviewSeekbar;
        // Maps progress onto the track between the paddings using integer math: width 540,
        // paddings 20, max 100 and progress 50 give 20 + 500 * 50 / 100 = 270.
        return seekBar.getPaddingLeft() + (((seekBar.getWidth() - seekBar.getPaddingLeft()) - seekBar.getPaddingRight()) * progress) / seekBar.getMax();
    }

    public final int getProgress() {
        return this.binding.textviewSeekbar.getProgress();
    }

    public final void setLabelStartPosition(int defaultProgress) {
        int startX = progressToX(defaultProgress);
        this.labelStartPosition = startX;
        this.binding.textviewSeekbarLabel.setX(startX);
    }

    public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.binding.textviewSeekbar.setOnSeekBarChangeListener(listener);
    }

    public final void setProgress(int value) {
        this.binding.textviewSeekbar.setProgress(value);
    }

    public final void setThumbPosition(int progress) {
        boolean isSigned;
        SeekBar seekBar = this.binding.textviewSeekbar;
        int percent;
        // A label between the two ends of the bar shows a signed offset from -100 to +100.
        if (this.labelStartPosition != seekBar.getWidth() - seekBar.getPaddingEnd() && this.labelStartPosition != seekBar.getPaddingStart()) {
            isSigned = true;
        } else {
            isSigned = false;
        }
        // With max 100, progress 75 gives 200 * 75 / 100 - 100 = 50, shown as +50, and progress 25
        // gives -50; in unsigned mode progress 75 shows 75.
        if (isSigned) {
            percent = (int) ((((float) 200 * progress) / seekBar.getMax()) - 100);
        } else {
            percent = (int) (100 * (((float) progress) / seekBar.getMax()));
        }
        String string = String.valueOf(percent);
        if (percent > 0 && isSigned) {
            string = '+' + string;
        }
        TextView textView = this.binding.textviewSeekbarText;
        textView.setText(string);
        // Centers the text on the thumb's x by subtracting half the text's width.
        textView.setX(progressToX(progress) - (textView.getWidth() / 2.0f));
    }

    public TextViewSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TextViewSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The binding is inflated without attaching and then added, so its root becomes the single
        // child.
        TextViewSeekBarBinding inflatedBinding = TextViewSeekBarBinding.inflate(LayoutInflater.from(context), this, false);
        this.binding = inflatedBinding;
        addView(inflatedBinding.getRoot());
        // Posted so it runs after the current pass; before layout the bar's width is 0, and every
        // progress would map to the left padding.
        post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                TextViewSeekBar.syncThumbPosition(TextViewSeekBar.this);
            }
        });
    }
}
