/*
 * A brush settings panel that forwards seek bar sizes and circle button blend modes to a
 * BrushCallback taken lazily from the host context, and switch toggles to a settable
 * ToggleListener. onViewCreated wires a two-sided switch through BrushSwitchListener, the two
 * buttons and the seek bar; onResume schedules a delayed syncPens; onPanelVisibilityChanged fades
 * the panel. Callback and listener both default to no-op singletons, so events that arrive before
 * a host or listener exists are dropped.
 */
package editor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.tallevan.core.ui.edit.views.CircleButton;
import com.tallevan.core.view.CustomSeekBar;

import imageloader.Colors;
import imageloader.Constants;
import imageloader.LayoutIds;

import app.ui.binding.SettingsPanelBinding;

import panel.PanelVisibilityListener;

import ui.edit.fragment.BaseFragment;
import ui.edit.fragment.BrushSwitchListener;

public final class EraserFragment extends BaseFragment implements CustomSeekBar.OnValueChangeListener, PanelVisibilityListener, View.OnClickListener {
    private SettingsPanelBinding binding;
    /**
     * Resolved once on first getCallback and then cached, so if that happens while getContext() is
     * null the no-op callback stays in use for this instance.
     */
    private final kotlin.Lazy callbackLazy;
    /**
     * Read through getListener on each switch event, so setListener takes effect for the next
     * toggle.
     */
    private ToggleListener listener;
    private final int layoutId;

    public EraserFragment() {
        // Falls back to the shared no-op callback when the object from getContext() is not a BrushCallback,
        // including when it is null.
        final class CallbackProvider extends Lambda<BrushCallback> implements kotlin.jvm.functions.Function0<BrushCallback> {
            CallbackProvider() {
                super(0);
            }

            @Override
            public final BrushCallback invoke() {
                Context context = EraserFragment.this.getContext();
                BrushCallback found;
                if (context instanceof BrushCallback) {
                    found = (BrushCallback) context;
                } else {
                    found = null;
                }
                return found == null ? BrushCallback.NoOpBrushCallback.INSTANCE : found;
            }
        }
        // Kotlin's default lazy synchronizes initialization, so CallbackProvider.invoke runs once.
        this.callbackLazy = kotlin.LazyKt.lazy(new CallbackProvider());
        this.listener = ToggleListener.NoOpToggleListener.INSTANCE;
        this.layoutId = LayoutIds.brushLayout;
    }

    /**
     * Static accessor so BrushSwitchListener, in another package, can read the private listener.
     */
    public static final ToggleListener getListener(EraserFragment fragment) {
        return fragment.listener;
    }

    /**
     * Runs as the fade's start action in onPanelVisibilityChanged.
     */
    private static final void setPanelVisibility(EraserFragment fragment, int visibility) {
        fragment.getBinding().layoutPanel.setVisibility(visibility);
    }

    private final BrushCallback getCallback() {
        return (BrushCallback) this.callbackLazy.getValue();
    }

    /**
     * Target of the delayed post in onResume; it resolves the callback when it runs.
     */
    private static final void syncPensAfterDelay(EraserFragment fragment) {
        fragment.getCallback().syncPens();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = SettingsPanelBinding.inflate(inflater, container, false);
        return this.getBinding().getRoot();
    }

    @Override
    protected int getLayoutId() {
        return this.layoutId;
    }

    /**
     * Schedules syncPens 600 ms later on the view. Nothing is scheduled when getView() returns null.
     */
    @Override
    public void onResume() {
        super.onResume();
        View view = this.getView();
        if (view != null) {
            // The posted task holds this fragment and goes through getCallback, so it reaches
            // whichever callback was cached first.
            view.postDelayed(() -> syncPensAfterDelay(this), 600L);
        }
    }

    @Override
    public void onValueChanged(int size) {
        // Sizes pass to the callback unchanged; no range check happens here.
        this.getCallback().setSize(size);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SettingsPanelBinding panelBinding = this.getBinding();
        panelBinding.switchControl.setIconResources(Constants.switchFirstIcon, Constants.switchSecondIcon);
        // The listener keeps this binding and fragment to fade the seek bar and report toggles.
        panelBinding.switchControl.setListener(new BrushSwitchListener(panelBinding, this));
        CircleButton button = panelBinding.circleButtonTwo;
        button.setColor(androidx.core.content.ContextCompat.getColor(button.getContext(), Colors.circleButtonTwoColor));
        panelBinding.circleButtonTwo.setDashBorder(true);
        // Both buttons share this fragment as click listener; onClick tells them apart by
        // identity.
        panelBinding.circleButtonTwo.setOnClickListener(this);
        button = panelBinding.circleButtonOne;
        button.setColor(androidx.core.content.ContextCompat.getColor(button.getContext(), Colors.circleButtonOneColor));
        panelBinding.circleButtonOne.setDashBorder(true);
        panelBinding.circleButtonOne.setOnClickListener(this);
        panelBinding.seekBar.setOnSeekBarValueChangeListener(this);
        // Shown from the start; BrushSwitchListener later hides or shows it as the switch changes.
        panelBinding.seekBar.setVisibility(View.VISIBLE);
    }

    public final SettingsPanelBinding getBinding() {
        SettingsPanelBinding currentBinding = this.binding;
        // Throws NullPointerException if called before onCreateView has set the binding.
        Intrinsics.checkNotNull(currentBinding);
        return currentBinding;
    }

    public final void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        SettingsPanelBinding panelBinding = this.getBinding();
        if (v == panelBinding.circleButtonTwo) {
            // circleButtonTwo maps to SRC_IN and circleButtonOne to SRC_OUT; clicks from any other
            // view change nothing.
            this.getCallback().setMode(PorterDuff.Mode.SRC_IN);
        } else if (v == panelBinding.circleButtonOne) {
            this.getCallback().setMode(PorterDuff.Mode.SRC_OUT);
        }
    }

    @Override
    public void onPanelVisibilityChanged(int visibility) {
        ViewPropertyAnimator animator = this.getBinding().layoutPanel.animate();
        // Visibility is applied when the 200 ms animation starts in both directions, so a
        // non-VISIBLE value hides the panel at once and the fade to alpha 0 runs unseen.
        animator.alpha(visibility == View.VISIBLE ? 1.0F : 0.0F).setDuration(200L).withStartAction(() -> setPanelVisibility(this, visibility)).start();
    }

    /**
     * The eraser state's listener: the switch reports true for the eraser and false for the lasso.
     */
    public interface Listener extends ToggleListener {
        void onEnabledChanged(boolean enabled);

        @Override
        default void onToggle(boolean isEraser) {
            // Passes the flag through unchanged, so implementers only write onEnabledChanged.
            onEnabledChanged(isEraser);
        }
    }

    public interface ToggleListener {
        void onToggle(boolean isEraser);

        /**
         * Holds the empty default body that NoOpToggleListener delegates to.
         */
        abstract class DefaultImpls {
            public static void onToggleDefault(ToggleListener listener, boolean isEraser) {
            }
        }

        final class NoOpToggleListener implements ToggleListener {
            /**
             * Shared instance used as the initial listener, so onToggle does nothing until
             * setListener is called.
             */
            public static final EraserFragment.ToggleListener.NoOpToggleListener INSTANCE = new NoOpToggleListener();

            private NoOpToggleListener() {
            }

            @Override
            public void onToggle(boolean isEraser) {
                EraserFragment.ToggleListener.DefaultImpls.onToggleDefault(this, isEraser);
            }
        }
    }

    /**
     * Host-side interface: the fragment uses its context only if that context implements it.
     */
    public interface BrushCallback {
        void setMode(PorterDuff.Mode mode);

        void setSize(int size);

        void syncPens();

        /**
         * Empty bodies that NoOpBrushCallback delegates to.
         */
        abstract class DefaultImpls {
            public static void setSize(BrushCallback callback, int size) {
            }

            public static void setMode(BrushCallback callback, PorterDuff.Mode mode) {
            }

            public static void syncPens(BrushCallback callback) {
            }
        }

        final class NoOpBrushCallback implements BrushCallback {
            /**
             * Shared fallback whenever the context is not a BrushCallback; every call does
             * nothing.
             */
            public static final BrushCallback.NoOpBrushCallback INSTANCE = new NoOpBrushCallback();

            private NoOpBrushCallback() {
            }

            @Override
            public void setMode(PorterDuff.Mode mode) {
                BrushCallback.DefaultImpls.setMode(this, mode);
            }

            @Override
            public void syncPens() {
                BrushCallback.DefaultImpls.syncPens(this);
            }

            @Override
            public void setSize(int size) {
                BrushCallback.DefaultImpls.setSize(this, size);
            }
        }
    }
}
