package edit.state;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import android.widget.PopupWindow;

import kotlin.Unit;

/**
 * Shared one-argument callback that showWithDefaults passes when bit 16 is set; it ignores the popup
 * and returns Unit.
 */
final class NoOpPopupCallback extends Lambda implements Function1 {
    public static final NoOpPopupCallback INSTANCE = new NoOpPopupCallback();

    NoOpPopupCallback() {
        super(1);
    }

    // Default callback: does nothing with the created popup
    public final void onPopupCreated(PopupWindow popupWindow) {
    }

    @Override
    public Object invoke(Object obj) {
        onPopupCreated((PopupWindow) obj);
        return Unit.INSTANCE;
    }
}
