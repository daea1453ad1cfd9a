/*
 * Hosts the collage's editable raster and text children and keeps at most one of them in focus
 * through viewInFocus, which every edit, mode and helper-line method reads. Clicks on the frame or
 * a child arrive at onClick, which changes focus or reports to Callbacks. transformFocusedView
 * moves the focused child and adds up the distance it moved, which onClick later uses to ignore
 * the click that ends a drag. Alignment helper lines exist only while a text child has focus:
 * setViewFocus inflates them and clearViewFocus removes them. Callbacks must be set before clicks,
 * touches in eraser or lasso mode, or addTextView, because those paths use callbacks!!.
 */
package com.tallevan.collage.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.util.Pair
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.tallevan.collage.R
import com.tallevan.collage.data.model.effects.ShadowParams
import com.tallevan.collage.data.model.image.Resource
import com.tallevan.collage.display.AnimatorUtils
import com.tallevan.collage.display.DisplayUtils
import kotlin.math.sqrt

/**
 * The frame is the click listener for itself and for every child it adds, so onClick sees
 * background taps as v === this. Children report deletion and helper-line visibility back through
 * ViewCallbacks.
 */
class ContentFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), EditableContentView.ViewCallbacks, View.OnClickListener {

    /**
     * Public and writable, so assigning it directly skips setFocus. The removeView override sets
     * it to null whenever any child is removed.
     */
    var viewInFocus: EditableContentView? = null
    private var callbacks: Callbacks? = null

    /**
     * Scale values captured when the shared animator starts, reused if another move arrives while
     * it still runs.
     */
    private var startScaleX = 0f
    private var startScaleY = 0f

    private var screenCenterHorizontalLine: View? = null
    private var screenCenterVerticalLine: View? = null
    private var contentHorizontalLine: View? = null
    private var contentVerticalLine: View? = null

    /**
     * Set by transformFocusedView and reset by onClick, so one drag spans many transform calls.
     */
    private var dragStarted = false
    private var dragDistance = 0


    private var eraserMode = false

    /**
     * Ignored with no focus; otherwise the focused view must be a RasterContentView, or the !!
     * below throws.
     */
    fun setEraserMode(eraserMode: Boolean) {
        // Cannot enter eraser mode if no content is in focus
        if (viewInFocus == null) {
            return
        }
        this.eraserMode = eraserMode
        rasterViewInFocus!!.setEraserMode(eraserMode)
    }

    /**
     * Loaded once and retargeted on each animated move, so only one child animates at a time.
     */
    private val scaleAnimator = AnimatorInflater.loadAnimator(
        context.applicationContext, R.animator.downscale_upscale
    ) as AnimatorSet


    /**
     * Gives Resource.empty() when nothing or a text child is in focus; a focused raster must
     * already have its provider set.
     */
    val rasterContentViewImageProvider: Resource
        get() {
            val rasterContentView = viewInFocus
            return if (rasterContentView is RasterContentView) {
                rasterContentView.imageProvider!!
            } else Resource.empty()
        }

    /**
     * Null unless a raster child is in focus; otherwise pairs its image provider with its source.
     */
    val rasterInFocusParams: Pair<Resource?, String?>?
        get() {
            val rasterContentView = rasterViewInFocus
            return if (rasterContentView != null) {
                Pair(rasterContentView.imageProvider, rasterContentView.source)
            } else null
        }

    val rasterViewInFocus: RasterContentView?
        get() = viewInFocus as? RasterContentView

    /**
     * Null unless a text child is in focus; otherwise pairs its typeface and text color.
     */
    val textInFocusParams: Pair<Typeface?, Int?>?
        get() = if (viewInFocus as? TextContentView != null) {
            val typeface = textViewInFocus?.typeface
            val textColor = textViewInFocus!!.textColor
            Pair(typeface, textColor)
        } else null

    val textViewInFocus: TextContentView?
        get() = viewInFocus as? TextContentView

    private var lassoToolMode = false

    /**
     * Same preconditions as setEraserMode: ignored with no focus, and a raster child is needed for
     * the !!.
     */
    fun setLassoToolMode(lassoToolMode: Boolean) {
        // Cannot enter lasso tool mode if no content is in focus
        if (viewInFocus == null) {
            return
        }
        this.lassoToolMode = lassoToolMode
        rasterViewInFocus!!.setLassoToolMode(lassoToolMode)
    }

    init {
        setOnClickListener(this)
    }

    /**
     * Cancels the parent's and this frame's horizontal translation, each divided by its own scale.
     * For example, parent translationX 200 at scale 2 and frame translationX 50 at scale 0.5 give
     * -100 - 100 = -200. Then the child is shown, which addRasterView needs because it adds
     * rasters as INVISIBLE.
     */
    private fun alignInParent(child: EditableContentView) {
        val parentView = parent as View

        val parentTranslationX = parentView.translationX
        val parentScale = parentView.scaleX
        val frameTranslationX = this.translationX
        val frameScale = this.scaleX

        child.translationX = (-parentTranslationX / parentScale) - (frameTranslationX / frameScale)
        child.visibility = View.VISIBLE
    }

    /**
     * Puts each visible content line through the focused view's center: y 100 and height 40 put
     * the horizontal line at 120. Needs both the focus and the inflated lines.
     */
    private fun updateHelperLines() {
        if (contentHorizontalLine!!.visibility == View.VISIBLE) {
            contentHorizontalLine!!.y = viewInFocus!!.y + viewInFocus!!.height / 2f
        }

        if (contentVerticalLine!!.visibility == View.VISIBLE) {
            contentVerticalLine!!.x = viewInFocus!!.x + viewInFocus!!.width / 2f
        }
    }

    /**
     * View.inflate with this as root attaches the layout to this frame and returns the frame, so
     * the lines are looked up inside the container.
     */
    private fun inflateHelperLines() {
        val root = View.inflate(context, R.layout.orientation_position_helper, this)
        val helperContainer = root.findViewById<View>(R.id.helper_lines_container)

        screenCenterHorizontalLine = helperContainer.findViewById(R.id.helper_line_screen_center_horizontal)
        screenCenterVerticalLine = helperContainer.findViewById(R.id.helper_line_screen_center_vertical)

        contentHorizontalLine = helperContainer.findViewById(R.id.helper_line_content_horizontal)
        contentVerticalLine = helperContainer.findViewById(R.id.helper_line_content_vertical)
    }

    private fun hideHelperLines() {
        contentHorizontalLine!!.visibility = View.GONE
        contentVerticalLine!!.visibility = View.GONE
        screenCenterHorizontalLine!!.visibility = View.GONE
        screenCenterVerticalLine!!.visibility = View.GONE
    }

    /**
     * Calls super.removeView so the override does not clear viewInFocus while clearViewFocus is
     * still using it.
     */
    private fun removeHelperLines() {
        screenCenterHorizontalLine = null
        screenCenterVerticalLine = null
        contentHorizontalLine = null
        contentVerticalLine = null

        super.removeView(findViewById(R.id.helper_lines_container))
    }

    /**
     * A 30 ms pulse; amplitude 70 is set on API 26 and up, while older APIs take only the
     * duration.
     */
    private fun vibrate() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, 70))
        } else {
            vibrator.vibrate(30)
        }
    }

    /**
     * Drops the old focus first, removing its helper lines if it was text. The cast throws for a
     * view that is not EditableContentView. The scale factor is the product of both scales: 0.5
     * here and 2 in the parent give 1. bringToFront runs after the lines are inflated, so the
     * content draws above them.
     */
    private fun setViewFocus(view: View) {
        clearViewFocus()

        val contentView = view as EditableContentView
        contentView.setScaleFactor(this.scaleX * (parent as View).scaleX)
        contentView.setFocus(true)

        viewInFocus = contentView
        callbacks!!.onContentFocused(view)

        if (viewInFocus as? TextContentView != null) {
            inflateHelperLines()
        }

        viewInFocus!!.bringToFront()
    }

    /**
     * Ignored when disabled, without focus, or in eraser mode. A zero in x and y, in scale or in
     * angle leaves that part unchanged. Each call adds the truncated length of the move, so x 3
     * and y 4 add 5. For text, hideLines hides all four lines and otherwise the content lines
     * follow the view.
     */
    fun transformFocusedView(x: Float, y: Float, scale: Float,
                             angle: Float, flag: Boolean, hideLines: Boolean) {
        if (!isEnabled || viewInFocus == null || eraserMode) return

        if (x != 0f || y != 0f) {
            if (!dragStarted) {
                dragDistance = 0
                dragStarted = true
            }

            dragDistance += sqrt(x * x + y.toDouble() * y).toInt()
            viewInFocus!!.move(x, y)
        }

        if (0f != scale) viewInFocus!!.scale(scale)
        if (0f != angle) viewInFocus!!.rotate(angle)

        if (viewInFocus as? TextContentView != null) {
            if (hideLines) hideHelperLines()
            else updateHelperLines()
        }
    }

    /**
     * Needs a raster child in focus.
     */
    fun setRasterBlendMode(mode: PorterDuff.Mode?) {
        rasterViewInFocus!!.setBlendMode(mode)
    }

    /**
     * Called by a child deleting itself; the removeView override also clears focus.
     */
    override fun onChildDeleted(view: View) {
        removeView(view)
        callbacks?.onContentRemoved()
    }

    /**
     * Returns when the child is absent (index -1) or already at index 0. When the animator is
     * idle, it gets the child's scaleX and 0.85 times it: 1.2 gives 1.2 and 1.02. When it is
     * running, the stored startScaleX is reused instead of the child's mid-animation scale.
     * Cancelling ends the earlier run, so its listener applies the earlier move at once; the new
     * listener is added after the cancel and waits for this run.
     */
    fun moveChildToIndex(child: View, index: Int, animated: Boolean = true) {
        if (indexOfChild(child) <= 0) return

        if (!animated) {
            // Calls super directly so the move does not clear viewInFocus.
            super.removeView(child)
            addView(child, index, child.layoutParams)
        } else {
            scaleAnimator.setTarget(child)

            AnimatorUtils.setValues(
                scaleAnimator,
                if (scaleAnimator.isRunning) startScaleX else child.scaleX.also { startScaleX = it },
                if (scaleAnimator.isRunning) startScaleY else 0.85f.also { startScaleY = it } * child.scaleX)

            if (scaleAnimator.isRunning) scaleAnimator.cancel()
            scaleAnimator.addListener(MoveAnimatorListener(child, index))
            scaleAnimator.start()
        }

        invalidate()
    }

    /**
     * Square side is a third of the screen width over the parent's scale: 1080 px and scale 2 give
     * 360 / 2 = 180. The view stays INVISIBLE until alignInParent has set its offset.
     */
    fun addRasterView(imageProvider: Resource?, source: String, shadowParams: ShadowParams?) {
        val rasterView = RasterContentView(context)
        rasterView.setScaleFactor(scaleX * (parent as View).scaleX)
        // The previous focus is cleared, then focus is assigned directly, without setFocus or
        // onContentFocused.
        clearViewFocus()
        viewInFocus = rasterView
        rasterView.setCallbacks(this)
        rasterView.setOnClickListener(this)
        rasterView.visibility = View.INVISIBLE
        val thirdOfScreenWidth = DisplayUtils.getScreenSize(context).x / 3

        val desiredSize = (thirdOfScreenWidth / (parent as View).scaleX).toInt()

        val params = FrameLayout.LayoutParams(desiredSize, desiredSize)
        params.gravity = Gravity.CENTER
        addView(rasterView, params)

        alignInParent(rasterView)

        rasterView.setShadowParams(shadowParams)
        rasterView.setImageProvider(imageProvider)
        rasterView.setSource(source)
    }

    /**
     * Text is set before focusing. Focus goes through setViewFocus, so onContentFocused fires and
     * helper lines are inflated, which needs callbacks.
     */
    fun addTextView(text: String?, typeface: Typeface?) {
        val textView = TextContentView(context)
        textView.setScaleFactor(scaleX * (parent as View).scaleX)
        addView(textView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER))
        textView.setTextColor(ResourcesCompat.getColor(resources, R.color.new_text_color, null))
        textView.setCallbacks(this)
        textView.setOnClickListener(this)
        alignInParent(textView)

        textView.text = text
        textView.setTypeface(typeface)
        setViewFocus(textView)
    }

    /**
     * No-op unless a raster child is in focus.
     */
    fun updateRasterSource(source: String, imageProvider: Resource) {
        val rasterView = rasterViewInFocus ?: return
        rasterView.setSource(source)
        rasterView.setImageProvider(imageProvider)
    }

    /**
     * This and the vertical setter need the helper lines, which exist only while a text child is
     * in focus.
     */
    override fun setScreenCenterHorizontalVisible(visible: Boolean) {
        screenCenterHorizontalLine!!.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) vibrate()
    }

    ////////////////////////////////////////
    // Start Raster View Methods
    ////////////////////////////////////////
    val isRasterEditable: Boolean
        get() = rasterViewInFocus!!.isEditable

    override fun setScreenCenterVerticalVisible(visible: Boolean) {
        screenCenterVerticalLine!!.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) vibrate()
    }

    val isRasterModified: Boolean
        get() = rasterViewInFocus!!.isModified

    fun resetRasterView() {
        rasterViewInFocus!!.reset()
    }
    ////////////////////////////////////////
    // End Raster View Methods
    ////////////////////////////////////////

    override fun setContentHorizontalLineVisible(visible: Boolean) {
        // Repositioning and vibration happen only when the line goes from hidden to shown.
        if (visible && contentHorizontalLine!!.visibility != View.VISIBLE) {
            contentHorizontalLine!!.visibility = View.VISIBLE
            updateHelperLines()
            vibrate()
        } else contentHorizontalLine!!.visibility = View.GONE
    }

    override fun setContentVerticalLineVisible(visible: Boolean) {
        if (visible && contentVerticalLine!!.visibility != View.VISIBLE) {
            contentVerticalLine!!.visibility = View.VISIBLE
            updateHelperLines()
            vibrate()
        } else contentVerticalLine!!.visibility = View.GONE
    }

    fun hasChildren(): Boolean {
        return childCount > 0
    }

    /**
     * A disabled frame consumes nothing. Otherwise, eraser and lasso events are passed to
     * callbacks and still dispatched to children, and true is returned so the frame keeps
     * receiving the gesture. Lasso events are passed on only once the focused raster reports
     * isLassoReady.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        if (eraserMode) callbacks!!.onEraserTouched(event)

        if (lassoToolMode) {
            if (rasterViewInFocus!!.isLassoReady) {
                callbacks!!.onLassoTouched(event)
            }
        }

        super.dispatchTouchEvent(event)

        return true
    }

    /**
     * No-op without focus; a text child's helper lines are removed before it loses focus.
     */
    fun clearViewFocus() {
        val contentView = viewInFocus ?: return

        if (contentView as? TextContentView != null) {
            removeHelperLines()
        }

        contentView.setFocus(false)
        viewInFocus = null
    }

    fun commitRasterEdits() {
        if (viewInFocus as? RasterContentView != null) {
            rasterViewInFocus!!.commit()
        }
    }

    /**
     * Applies to whichever child is in focus, raster or text.
     */
    fun setMainImageScaleFactor(factor: Float) {
        val mainImage = viewInFocus ?: return
        mainImage.setScaleFactor(factor)
    }

    ////////////////////////////////////////
    // Start Text View Methods
    ////////////////////////////////////////
    fun setTextColor(textColor: Int) {
        if (viewInFocus as? TextContentView != null) {
            textViewInFocus!!.setTextColor(textColor)
        }
    }

    fun setTextTypeface(typeface: Typeface?) {
        if (viewInFocus as? TextContentView != null) {
            textViewInFocus!!.setTypeface(typeface)
        }
    }
    ////////////////////////////////////////
    // End Text View Methods
    ////////////////////////////////////////

    override fun onClick(v: View) {
        // With no focus, a background tap goes to callbacks and a child tap focuses that child.
        // With focus, moves of 3 px and 4 px add up to 7, so the ending click is dropped. A locked
        // focused view gives up focus only if canFocusOther allows it.
        if (callbacks == null || eraserMode) return

        if (viewInFocus == null) {
            if (v === this) {
                callbacks!!.onBackgroundClicked()
            } else {
                setViewFocus(v)
            }

            return
        }

        // A click that ends a drag of at least 5 px is ignored
        if (!dragStarted || dragDistance < 5) {
            if (viewInFocus === v) {
                callbacks!!.onContentInFocusClicked(v)
            } else {
                if (v === this) {
                    callbacks!!.onBackgroundClicked()
                } else {
                    if (viewInFocus!!.isLocked) {
                        if (callbacks!!.canFocusOther()) setViewFocus(v)
                    } else setViewFocus(v)
                }
            }
        }

        // Drag state is cleared after every click that followed a drag, so the next tap is judged
        // fresh.
        if (dragStarted) {
            dragStarted = false
            dragDistance = 0
        }
    }

    /**
     * Clears focus for any removed child, not only the focused one, without calling
     * setFocus(false).
     */
    override fun removeView(view: View) {
        viewInFocus = null
        super.removeView(view)
    }

    /**
     * Must run before clicks, eraser or lasso touches, or addTextView, which call callbacks with
     * !!.
     */
    fun setContentFrameLayoutCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    /**
     * onEraserTouched and onLassoTouched get raw touch events; canFocusOther decides whether a
     * locked view may lose focus.
     */
    interface Callbacks {
        fun onBackgroundClicked()
        fun onContentFocused(contentView: View)
        fun onContentInFocusClicked(contentView: View)
        fun onContentRemoved()
        fun onEraserTouched(ev: MotionEvent)
        fun canFocusOther(): Boolean
        fun onLassoTouched(ev: MotionEvent)
    }

    /**
     * Reorders with detach and attach, so the removeView override does not clear focus. The first
     * end applies the move; the listener then stays on the shared animator until a later end
     * removes it.
     */
    private inner class MoveAnimatorListener(private val child: View, private val childIndex: Int) : Animator.AnimatorListener {
        private var animationEnded = false
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            if (animationEnded) {
                animation.removeListener(this)
                return
            }
            detachViewFromParent(child)
            attachViewToParent(child, childIndex, child.layoutParams)
            child.invalidate()
            animationEnded = true
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}

    }
}
