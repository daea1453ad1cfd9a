/*
 * Builds PopupWindows for the editor. createPopup makes a full-window, unfocusable popup and
 * createMeasuredPopup one sized to its content, both with the same system UI flags and touch
 * settings. createEditPopup and createBottomPopup inflate their own layouts, show them over the
 * EditActivity binding root, centred or at the bottom, and wire one control so a tap fades the
 * content out, runs the caller's onClick and dismisses the window. PopupAnimator also builds its
 * popups through createPopup.
 */
package edit.state;

import kotlin.jvm.functions.Function0;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import imageloader.StringRes;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public final class PopupFactory {
    public static final PopupFactory INSTANCE = new PopupFactory();

    private PopupFactory() {
    }

    /**
     * Fade first, then the click action and dismissal run together in the end action, so onClick
     * never sees a half-faded popup.
     */
    private static final void fadeOutEditPopup(PopupWindow window, Function0 onClick, View view) {
        window.getContentView().animate().alpha(0.0f).withEndAction(() -> runAndDismissEditPopup(onClick, window)).start();
    }

    /**
     * onClick runs before dismiss, so it can still read the popup's state.
     */
    private static final void runAndDismissEditPopup(Function0 onClick, PopupWindow window) {
        onClick.invoke();
        window.dismiss();
    }

    private static final void fadeOutBottomPopup(PopupWindow window, Function0 onClick, View view) {
        window.getContentView().animate().alpha(0.0f).withEndAction(() -> runAndDismissBottomPopup(onClick, window)).start();
    }

    private static final void runAndDismissBottomPopup(Function0 onClick, PopupWindow window) {
        onClick.invoke();
        window.dismiss();
    }

    public final PopupWindow createEditPopup(Activity activity, int offsetY, Function0 onClick) {
        View container = LayoutInflater.from(activity).inflate(LayoutIds.editPopup, null);
        PopupWindow window = createPopup(container);
        // Overrides the outside-touchable flag that createPopup set, so taps outside do not close
        // this popup.
        window.setOutsideTouchable(false);
        // The activity must be an EditActivity, or the cast throws ClassCastException.
        window.showAtLocation(((EditActivity) activity).getBinding().getRoot(), Gravity.CENTER, 0, 0);
        ((AppCompatTextView) container.findViewById(ResourceIds.popupAction)).setOnClickListener(view -> fadeOutEditPopup(window, onClick, view));
        return window;
    }

    public final PopupWindow createPopup(View contentView) {
        // The popup covers the window; the last argument leaves it unfocusable.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // Immersive full-screen system UI flags
        contentView.setSystemUiVisibility(5894);
        // Callers may override this; the edit and bottom popups both turn it back off after
        // creation.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        return popupWindow;
    }

    public final PopupWindow createMeasuredPopup(View contentView) {
        // UNSPECIFIED specs size the popup to its content's natural width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);
        contentView.setSystemUiVisibility(5894);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        return popupWindow;
    }

    public final PopupWindow createBottomPopup(Activity activity, int offsetY, Function0 onClick) {
        // The message is a format string filled with one argument, which is itself read from a
        // string resource.
        Object[] formatArgs = new Object[1];
        View container = LayoutInflater.from(activity).inflate(LayoutIds.bottomPopup, null);
        TextView messageView = (TextView) container.findViewById(ResourceIds.popupMessage);
        Context context = container.getContext();
        int formatRes = StringRes.bottomPopupMessage;
        formatArgs[0] = container.getContext().getString(StringRes.bottomPopupArgument);
        messageView.setText(context.getString(formatRes, formatArgs));
        PopupWindow window = createMeasuredPopup(container);
        // As in createEditPopup, outside taps are disabled after the window is built.
        window.setOutsideTouchable(false);
        // offsetY is measured from the bottom edge of the root view.
        window.showAtLocation(((EditActivity) activity).getBinding().getRoot(), Gravity.BOTTOM, 0, offsetY);
        ((ImageButton) container.findViewById(ResourceIds.popupButton)).setOnClickListener(view -> fadeOutBottomPopup(window, onClick, view));
        return window;
    }
}
