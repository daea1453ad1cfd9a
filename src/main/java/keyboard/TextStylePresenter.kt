package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Measures the soft keyboard of the activity's window: on every layout of the window, the height
 * of the root view below the visible frame goes to the attached view. Measuring starts with
 * onViewReady and stops with release.
 */
class TextStylePresenter(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private var view: KeyboardHeightListener? = null

    private val rootView: View
        get() = activity.window.decorView

    /**
     * A null view stops the reports until a view is attached again.
     */
    fun attachView(view: KeyboardHeightListener?) {
        this.view = view
    }

    fun onViewReady() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        onGlobalLayout()
    }

    fun release() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view = null
    }

    override fun onGlobalLayout() {
        val visibleFrame = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        view?.onKeyboardHeightChanged(rootView.height - visibleFrame.bottom)
    }
}
