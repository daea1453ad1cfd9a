package edit.state;

import kotlin.jvm.functions.Function0;

import com.tallevan.core.ui.edit.activity.EditActivity;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import imageloader.StringRes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public final class PopupFactory {
    public static final PopupFactory INSTANCE = new PopupFactory();

    private PopupFactory() {
    }

    /**
     * onClick runs only after the fade-out ends, and before the window is dismissed.
     */
    private static final void createEditPopup$lambda$1(PopupWindow window, Function0 onClick, View view) {
        window.getContentView().animate().alpha(0.0f).withEndAction(() -> createEditPopup$lambda$1$lambda$0(onClick, window)).start();
    }

    private static final void createEditPopup$lambda$1$lambda$0(Function0 onClick, PopupWindow window) {
        onClick.invoke();
        window.dismiss();
    }

    private static final void createBottomPopup$lambda$3(PopupWindow window, Function0 onClick, View view) {
        window.getContentView().animate().alpha(0.0f).withEndAction(() -> createBottomPopup$lambda$3$lambda$2(onClick, window)).start();
    }

    private static final void createBottomPopup$lambda$3$lambda$2(Function0 onClick, PopupWindow window) {
        onClick.invoke();
        window.dismiss();
    }

    public final PopupWindow createEditPopup(Activity activity, int offsetY, Function0 onClick) {
        View container = LayoutInflater.from(activity).inflate(LayoutIds.editPopup, null);
        PopupWindow window = createPopup(container);
        // Overrides the outsideTouchable default that createPopup sets.
        window.setOutsideTouchable(false);
        // The activity must be an EditActivity, or the cast throws ClassCastException; 17 is
        // Gravity.CENTER.
        window.showAtLocation(((EditActivity) activity).getBinding().getRoot(), 17, 0, 0);
        ((AppCompatTextView) container.findViewById(ResourceIds.popupAction)).setOnClickListener(view -> createEditPopup$lambda$1(window, onClick, view));
        return window;
    }

    public final PopupWindow createPopup(View contentView) {
        // -1 is MATCH_PARENT in both axes, so the popup covers the window; the last argument
        // leaves it unfocusable.
        PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, false);
        // Immersive full-screen system UI flags
        contentView.setSystemUiVisibility(5894);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        return popupWindow;
    }

    public final PopupWindow createMeasuredPopup(View contentView) {
        // A spec of 0, 0 is UNSPECIFIED, so the popup is sized to its content's natural width and
        // height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);
        contentView.setSystemUiVisibility(5894);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        return popupWindow;
    }

    public final PopupWindow createBottomPopup(Activity activity, int offsetY, Function0 onClick) {
        Object[] formatArgs = new Object[1];
        View container = LayoutInflater.from(activity).inflate(LayoutIds.bottomPopup, null);
        TextView messageView = (TextView) container.findViewById(ResourceIds.popupMessage);
        Context context = container.getContext();
        int formatRes = StringRes.bottomPopupMessage;
        formatArgs[0] = container.getContext().getString(StringRes.bottomPopupArgument);
        // The message resource is a format string filled with one argument taken from another
        // string resource.
        messageView.setText(context.getString(formatRes, formatArgs));
        PopupWindow window = createMeasuredPopup(container);
        window.setOutsideTouchable(false);
        // 80 is Gravity.BOTTOM, so offsetY is measured from the bottom edge of the root view.
        window.showAtLocation(((EditActivity) activity).getBinding().getRoot(), 80, 0, offsetY);
        ((ImageButton) container.findViewById(ResourceIds.popupButton)).setOnClickListener(view -> createBottomPopup$lambda$3(window, onClick, view));
        return window;
    }
}
