package ui.edit.fragment;

import F3.k_2;

import android.view.View;

import com.tallevan.core.ui.activity.CustomSwitch;

import app.ui.binding.SettingsPanelBinding;

/**
 * Right hides the seek bar and reports onToggle(false). Left shows it and reports onToggle(true).
 */
public final class BrushSwitchListener implements CustomSwitch.SwitchListener {
    final SettingsPanelBinding binding;
    final BrushFragment fragment;

    BrushSwitchListener(SettingsPanelBinding binding, BrushFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    private static final void showEraserSeekbar(SettingsPanelBinding binding) {
        k_2.g(binding, "$this_with");
        View seekBar = binding.seekBar;
        k_2.f(seekBar, "eraserSeekbar");
        seekBar.setVisibility(0);
    }

    private static final void hideEraserSeekbar(SettingsPanelBinding binding) {
        k_2.g(binding, "$this_with");
        View seekBar = binding.seekBar;
        k_2.f(seekBar, "eraserSeekbar");
        seekBar.setVisibility(8);
    }

    @Override
    public void onRightSelected() {
        // Fades first and sets visibility 8 (GONE) in the end action, so the fade-out stays
        // visible.
        binding.seekBar.animate().alpha(0.0F).setDuration(200L).withEndAction(() -> hideEraserSeekbar(binding)).start();
        BrushFragment.getListener(this.fragment).onToggle(false);
    }

    @Override
    public void onLeftSelected() {
        // Visibility 0 (VISIBLE) is applied only after the fade-in ends.
        binding.seekBar.animate().alpha(1.0F).setDuration(200L).withEndAction(() -> showEraserSeekbar(binding)).start();
        BrushFragment.getListener(this.fragment).onToggle(true);
    }
}
