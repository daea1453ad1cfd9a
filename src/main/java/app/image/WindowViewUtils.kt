/*
 * Extension helpers for window chrome, screen and content sizes, view visibility, a fade-in and
 * fade-out animation, and dp conversion. Most window helpers branch on API 30, using insets
 * controllers and window metrics there and the older system UI flags and display size calls below
 * it. The visibility helpers write only when the value differs and return the receiver for
 * chaining. WindowViewUtils at the end forwards to the extensions as static methods for Java
 * callers.
 */
package app.image

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.fragment.app.Fragment

/**
 * On API 30 and above, decor still fits system windows while the insets controller hides the
 * status and navigation bars; the !! throws if the window has no controller.
 */
fun Activity.hideSystemBars(): Activity {
    if (Build.VERSION.SDK_INT >= 30) {
        window.setDecorFitsSystemWindows(true)
        window.insetsController!!.hide(
            WindowInsets.Type.systemBars()
        )
    } else {
        // Below API 30, content is laid out as if the bars were absent, and the bars stay hidden,
        // reappearing briefly after a swipe.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    return this
}

/**
 * On API 30 and above this only stops the decor fitting system windows and hides no bars; below
 * it, the flags match hideSystemBars and do hide them. A dialog without a window is left
 * unchanged.
 */
fun Dialog.enableEdgeToEdge(): Dialog {
    if (Build.VERSION.SDK_INT >= 30) {
        window?.setDecorFitsSystemWindows(false)
    } else {
        val decorView = window?.decorView
        decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    return this
}

/**
 * Reports the full display size including system decorations, read through the older
 * defaultDisplay call.
 */
val Context.realScreenSize: Point
    get() {
        val point = Point()
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealSize(point)
        return point
    }

val Activity.activityContentSize: Point
    get() {
        val point = Point()
        if (Build.VERSION.SDK_INT >= 30) {
            val windowInsets: WindowInsets =
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .getCurrentWindowMetrics().windowInsets
            val bounds: Rect =
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .getCurrentWindowMetrics().bounds
            // Starts from the navigation bar and cutout insets; the status bar is not subtracted.
            var insets: Insets = windowInsets.getInsets(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            val cutout: DisplayCutout? = windowInsets.displayCutout
            if (cutout != null) {
                // Insets.max takes the larger value on each side, so the cutout's safe area wins
                // only where it is bigger.
                insets = Insets.max(
                    insets, Insets.of(
                        cutout.safeInsetLeft,
                        cutout.safeInsetTop,
                        cutout.safeInsetRight,
                        cutout.safeInsetBottom
                    )
                )
            }
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom
            // Example: bounds 1080x2400, a bottom navigation inset of 126 and a top cutout inset
            // of 80 give 1080x2194.
            point.x = bounds.width() - insetsWidth
            point.y = bounds.height() - insetsHeight
        } else {
            val wm = windowManager
            // Below API 30, getSize gives the display size less system decorations, adjusted for
            // rotation.
            wm.defaultDisplay.getSize(point)
        }
        return point
    }

/**
 * Same computation as activityContentSize for any Context; below API 30 the WindowManager comes
 * from the system service, since a plain Context has no windowManager property.
 */
val Context.contextContentSize: Point
    get() {
        val point = Point()
        if (Build.VERSION.SDK_INT >= 30) {
            val windowInsets: WindowInsets =
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .getCurrentWindowMetrics().windowInsets
            val bounds: Rect =
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .getCurrentWindowMetrics().bounds
            var insets: Insets = windowInsets.getInsets(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            val cutout: DisplayCutout? = windowInsets.displayCutout
            if (cutout != null) {
                insets = Insets.max(
                    insets, Insets.of(
                        cutout.safeInsetLeft,
                        cutout.safeInsetTop,
                        cutout.safeInsetRight,
                        cutout.safeInsetBottom
                    )
                )
            }
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom
            point.x = bounds.width() - insetsWidth
            point.y = bounds.height() - insetsHeight
        } else {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getSize(point)
        }
        return point
    }

val Fragment.fragmentContentSize: Point
    get() = activity!!.activityContentSize

fun View.hideView(): View {
    // GONE also removes the view from layout, unlike makeInvisible, which keeps its space.
    if (visibility != View.GONE)
        this.visibility = View.GONE
    return this
}

fun View.makeInvisible(): View {
    if (visibility != View.INVISIBLE)
        this.visibility = View.INVISIBLE
    return this
}

/**
 * Generic in T so that chained calls keep the caller's view subtype.
 */
fun <T : View> T.showView(): T {
    if (visibility != View.VISIBLE)
        this.visibility = View.VISIBLE
    return this
}

fun View.roundAlphaAnimation(
    endDelay: Long,
    startAction: () -> Unit = {},
    endAction: () -> Unit = {}
) {
    // Fades alpha to 1 with no delay, then starts a second fade to 0 after endDelay milliseconds;
    // startAction runs before the first fade and endAction after the second. Both fades use the
    // default duration.
    animate()
        .withStartAction { startAction() }
        .alpha(1f)
        .setStartDelay(0)
        .withEndAction {
            animate()
                .alpha(0f)
                .setStartDelay(endDelay)
                .withEndAction { endAction() }
                .start()
        }
        .start()
}

fun Dialog.showNotFocusable() {
    // The flag is set before show() so that showing the dialog does not take focus, and it is
    // cleared afterwards so the dialog can take focus and input later; reversing the order would
    // leave it unfocusable or focused on show.
    window!!.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    enableEdgeToEdge()
    show()
    window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

fun dpToPx(dp: Int): Int {
    val density = Resources.getSystem().displayMetrics.density
    // Uses the system density and truncates: 10 dp at density 2.75 gives 27 px.
    return (dp * density).toInt()
}

/**
 * The helpers above for callers that name them as members of WindowViewUtils (Kotlin and Java).
 */
object WindowViewUtils {
    @JvmStatic
    fun hideSystemBars(activity: Activity) = activity.hideSystemBars()

    @JvmStatic
    fun getActivityContentSize(activity: Activity) = activity.activityContentSize

    @JvmStatic
    fun getContextContentSize(context: Context) = context.contextContentSize

    @JvmStatic
    fun getFragmentContentSize(fragment: Fragment) = fragment.fragmentContentSize

    @JvmStatic
    fun hideView(view: View) = view.hideView()

    @JvmStatic
    fun showView(view: View) = view.showView()

    @JvmStatic
    fun makeInvisible(view: View) = view.makeInvisible()

    /**
     * Fully qualified so that it calls the top-level function and not this method itself.
     */
    @JvmStatic
    fun dpToPx(dp: Int) = app.image.dpToPx(dp)
}
