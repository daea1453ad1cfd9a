/*
 * A row of three labeled buttons whose clicks go to a ToolOptionsCallback implemented by the host
 * activity. onViewCreated hides the row, takes the activity as the callback, sets two label icons
 * and attaches click handlers; showBinding and hideBinding change the row's visibility afterwards.
 * Every binding access throws UninitializedPropertyAccessException before onCreateView has run.
 */
package ui.edit.fragment;

import kotlin.jvm.internal.Intrinsics;

import app.billing.BillingManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.image.WindowViewUtils;
import app.ui.binding.LabelRowBinding;

import imageloader.Constants;

public final class ToolOptionsFragment extends Fragment {
    private LabelRowBinding binding;
    private ToolOptionsCallback callback;
    private final int topIconRes;
    private final int bottomIconRes;

    /**
     * Reads BillingManager readiness at the moment of the call; the constructor's two reads fix
     * the icons for this instance.
     */
    private final boolean isLegacyDevice() {
        return BillingManager.INSTANCE.isReady();
    }

    private final boolean isModernDevice() {
        return !isLegacyDevice();
    }

    public ToolOptionsFragment() {
        // Readiness false picks the Alt icons, true the regular ones; a later change does not
        // update an existing instance.
        this.topIconRes = this.isModernDevice() ? Constants.thirdLabelIconAlt : Constants.thirdLabelIcon;
        this.bottomIconRes = this.isModernDevice() ? Constants.firstLabelIconAlt : Constants.firstLabelIcon;
    }

    private static final void onFirstActionClick(ToolOptionsFragment fragment, View clicked) {
        // callback is assigned in onViewCreated before any click handler is attached, so it is set
        // by the time a click arrives.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ToolOptionsCallback currentCallback = fragment.callback;
        Intrinsics.checkNotNull(currentCallback);
        currentCallback.onFirstAction();
    }

    private static final void onSecondActionClick(ToolOptionsFragment fragment, View clicked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ToolOptionsCallback currentCallback = fragment.callback;
        Intrinsics.checkNotNull(currentCallback);
        currentCallback.onSecondAction();
    }

    private static final void onThirdActionClick(ToolOptionsFragment fragment, View clicked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ToolOptionsCallback currentCallback = fragment.callback;
        Intrinsics.checkNotNull(currentCallback);
        currentCallback.onThirdAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with attachToParent false; the fragment framework attaches the returned root.
        this.binding = LabelRowBinding.inflate(inflater, container, false);
        LabelRowBinding currentBinding = this.binding;
        if (currentBinding == null) {
            // This call always throws, so the null assignment below never runs.
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        LinearLayout root = currentBinding.getRoot();
        // Throws NullPointerException if the binding's root is null.
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    public final LinearLayout hideBinding() {
        LabelRowBinding currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        // The cast expects hideView to return a LinearLayout; a null result makes the following
        // check throw.
        LinearLayout hidden = (LinearLayout) WindowViewUtils.hideView(currentBinding.getRoot());
        Intrinsics.checkNotNullExpressionValue(hidden, "with(binding) {\n        root.makeGone()\n    }");
        return hidden;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        LabelRowBinding currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }
        // The row stays hidden until showBinding is called.
        WindowViewUtils.hideView(currentBinding.getRoot());
        // Throws ClassCastException unless the host activity implements ToolOptionsCallback.
        this.callback = (ToolOptionsCallback) this.requireActivity();
        // binding is re-read before each use, and each read is checked for null.
        currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        // Arguments are left, top, right, bottom, so each icon sits above its label text.
        currentBinding.thirdLabel.setCompoundDrawablesWithIntrinsicBounds(0, this.topIconRes, 0, 0);
        currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        // bottomIconRes goes on firstLabel and topIconRes on thirdLabel; secondLabel's icon is not
        // changed here.
        currentBinding.firstLabel.setCompoundDrawablesWithIntrinsicBounds(0, this.bottomIconRes, 0, 0);
        currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        // Labels and actions are crossed: secondLabel triggers onFirstAction, thirdLabel
        // onSecondAction, and firstLabel onThirdAction.
        currentBinding.secondLabel.setOnClickListener(clicked -> onFirstActionClick(this, clicked));
        currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        currentBinding.thirdLabel.setOnClickListener(clicked -> onSecondActionClick(this, clicked));
        currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        currentBinding.firstLabel.setOnClickListener(clicked -> onThirdActionClick(this, clicked));
    }

    public final LinearLayout showBinding() {
        LabelRowBinding currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
        }

        // Mirrors hideBinding, making the root visible and returning the result.
        LinearLayout shown = (LinearLayout) WindowViewUtils.showView(currentBinding.getRoot());
        Intrinsics.checkNotNullExpressionValue(shown, "with(binding) {\n        root.makeVisible()\n    }");
        return shown;
    }

    /**
     * The activity must implement this, since onViewCreated casts requireActivity() to it.
     */
    public interface ToolOptionsCallback {
        void onFirstAction();

        void onThirdAction();

        void onSecondAction();
    }
}
