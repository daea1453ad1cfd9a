/*
 * Leaves touch start and stop empty, so subclasses only implement onProgressChanged.
 */
package ui.edit.fragment;

import android.widget.SeekBar;

public abstract class NoOpSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
