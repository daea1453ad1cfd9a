/*
 * Connects the panel's two-sided switch to the eraser fragment: left fades the seek bar in and
 * reports true, right fades it out and reports false, each to the fragment's current
 * ToggleListener.
 */
package ui.edit.fragment;

import android.view.View;

import com.tallevan.core.ui.activity.CustomSwitch;

import app.ui.binding.SettingsPanelBinding;

import editor.EraserFragment;

public final class BrushSwitchListener implements CustomSwitch.SwitchListener {
    final SettingsPanelBinding binding;
    final EraserFragment fragment;

    public BrushSwitchListener(SettingsPanelBinding binding, EraserFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    private static final void showEraserSeekbar(SettingsPanelBinding binding) {
        binding.seekBar.setVisibility(View.VISIBLE);
    }

    private static final void hideEraserSeekbar(SettingsPanelBinding binding) {
        binding.seekBar.setVisibility(View.GONE);
    }

    @Override
    public void onRightSelected() {
        // GONE is set only when the 200 ms fade ends, so the bar stays visible while fading out.
        binding.seekBar.animate().alpha(0.0F).setDuration(200L).withEndAction(() -> hideEraserSeekbar(binding)).start();
        // The listener is fetched per event, so a newer setListener applies here.
        EraserFragment.getListener(this.fragment).onToggle(false);
    }

    @Override
    public void onLeftSelected() {
        // Visibility 0 (VISIBLE) is applied when the fade-in starts, so the fade-in is seen.
        binding.seekBar.animate().alpha(1.0F).setDuration(200L).withStartAction(() -> showEraserSeekbar(binding)).start();
        EraserFragment.getListener(this.fragment).onToggle(true);
    }
}
