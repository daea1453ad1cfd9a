/*
 * A FrameLayout that hosts editable text and raster content children, keeps at most one of them in
 * focus, and reports edits, touches and clicks to a callback that the hosting Context must
 * implement. setViewFocus clears the old focus, notifies the callback, then adds a
 * ResizeRotateFrame and a full-size AlignmentGuideView as extra children over the focused view.
 * dragFocusedView moves the overlay and controls together with that view. The shared flags moved
 * and moveDistance are written while dragging and read and reset by onClick, so a tap can be told
 * apart from the end of a drag. Eraser and lasso modes, and most raster operations, need a
 * RasterContentView in focus and throw through !! otherwise.
 */
package com.tallevan.core.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.drawToBitmap

import animation.SimpleAnimatorListener

import app.billing.BillingManager

import com.tallevan.core.R
import com.tallevan.core.ui.edit.helpers.RasterShadowParams
import com.tallevan.core.ui.edit.utils.ImageProvider

import kotlin.math.sqrt

import app.image.AnimatorSetHelper
import app.image.FontRegistry
import app.image.ImageCache
import app.image.contextContentSize
import app.image.dpToPx
import app.image.makeInvisible
import app.image.showView

class ContentHolderFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Set to false while the resize controls report that they are dragging; dragFocusedView does
     * nothing while it is false.
     */
    private var interactive: Boolean = true
    /**
     * moved and moveDistance are set by dragFocusedView and cleared by onClick after any click
     * that arrives while something is focused.
     */
    private var moved = false
    private var moveDistance = 0
    private var transformOverlay: AlignmentGuideView? = null
    private var tempControls: ResizeRotateFrame? = null
    var viewInFocus: ListenerFrameLayout? = null

    /**
     * These keep the start and end scale of the last animated reattach, so a call made while the
     * animator is still running reuses them instead of the shrunken mid-animation scale.
     */
    private var savedScale = 0f
    private var savedScaleX = 0f

    /**
     * Resolved on first use, not at construction, so a Context without the interface fails only
     * when the callback is first needed.
     */
    private val callback: ContentFrameLayoutCallback by lazy {
        context as? ContentFrameLayoutCallback
            ?: throw IllegalStateException("Unimplemented ContentFrameLayoutCallback")
    }

    /**
     * Loaded once and shared by every animated reattachChild call; each call retargets it to the
     * child being moved.
     */
    private val scaleAnimator =
        AnimatorInflater.loadAnimator(context.applicationContext, R.animator.scale_out) as AnimatorSet

    /**
     * Shared by every content child this layout creates, so any child's view event becomes
     * onContentChanged.
     */
    private val viewListener = object : ListenerFrameLayout.OnViewEventListener {
        override fun onViewEvent(view: ListenerFrameLayout) {
            callback.onContentChanged(view)
        }
    }

    /**
     * Cancels out this layout's and its parent's horizontal translation, each divided by its own
     * scaleX. Example: parent translationX 100 at scaleX 2 gives -50, and this layout's
     * translationX 30 at scaleX 1 gives -30, so the child gets -80. The parent must be a View or
     * the cast throws.
     */
    private fun syncTranslationX(view: ListenerFrameLayout) {
        val parent = parent as View
        var tx = -parent.translationX / parent.scaleX
        tx -= translationX / scaleX
        view.translationX = tx
    }

    /**
     * Any previous controls fade out and are removed only in the animation's end action. The new
     * controls start transparent, copy the target's translation and rotation, then fade in.
     * viewInFocus must be set.
     */
    private fun showTempControls(view: View) {
        val tempControls = tempControls

        if (tempControls != null) {
            tempControls.animate()
                .alpha(0f)
                .withEndAction { removeView(tempControls) }
        }

        val isRasterView = view is RasterContentView
        val contentDimension = dpToPx(20)
        // A wider focused view gets a minimum width of 20dp and no height limit, otherwise a
        // minimum height of 20dp.
        val minSize = if (viewInFocus!!.measuredWidth > viewInFocus!!.measuredHeight) {
            Size(contentDimension, 0)
        } else {
            Size(0, contentDimension)
        }
        val maxSize = Size(dpToPx(1500), dpToPx(1500))
        val resize = ResizeRotateFrame(context, view, minSize, maxSize, isRasterView, tempControlsCallback)
        resize.alpha = 0f
        addView(resize)
        resize.setScaleFactor(callback.scaleFactor)
        resize.translationX = view.translationX
        resize.translationY = view.translationY
        resize.rotation = view.rotation
        resize.animate().alpha(1f).start()

        this.tempControls = resize
    }

    /**
     * Returns false when disabled. Otherwise it feeds the eraser or shadow callback before normal
     * dispatch and always returns true, so later events of the gesture keep coming whether or not
     * a child consumed them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) return false
        if (eraserMode) {
            callback.onEraserTouch(ev)
        }
        // The lasso branch dereferences rasterViewInFocus, so a raster view must stay focused
        // while the mode is on.
        if (lassoToolMode && rasterViewInFocus!!.shadowProcessingAllowed) {
            callback.onShadowTouch(ev)
        }
        super.dispatchTouchEvent(ev)
        return true
    }

    init {
        // Registers clicks on empty space, which reach onClick with v == this.
        setOnClickListener(this)
    }

    /**
     * Writes are dropped while nothing is focused. When focus is a text view, rasterViewInFocus!!
     * throws.
     */
    var lassoToolMode = false
        set(value) {
            viewInFocus ?: return
            field = value
            rasterViewInFocus!!.setLassoToolMode(value)
        }

    var eraserMode = false
        set(value) {
            viewInFocus ?: return
            field = value
            rasterViewInFocus!!.setEraseMode(value)
        }

    /**
     * Uses the default sizing path of createTextView, because contentSize is null.
     */
    fun addTextContent(params: TextContentView.Params) {
        setViewFocus(createTextView(params, null))
    }

    /**
     * Adds the raster view but does not focus it.
     */
    fun addRasterContent(
        provider: ImageProvider?,
        source: String,
        shadowParams: RasterShadowParams? = null
    ): RasterContentView {
        return insertRasterContent(provider, source, shadowParams)
    }

    /**
     * undoEraserStroke, undoLassoStep and clearLasso all require a raster view in focus.
     */
    fun undoEraserStroke(): Boolean = rasterViewInFocus!!.undoEraserStroke()

    fun undoLassoStep(): Boolean = rasterViewInFocus!!.undoLassoStep()

    fun clearLasso() {
        rasterViewInFocus!!.clearLasso()
    }

    fun insertRasterContent(
        provider: ImageProvider?,
        source: String,
        shadowParams: RasterShadowParams?
    ): RasterContentView {
        // The provider must be non-null. The view is kept hidden while it is added and positioned,
        // then shown.
        val rasterView = RasterContentView(context)
        if (shadowParams != null) {
            rasterView.params.shadowParams = shadowParams
        }
        rasterView.setImageProvider(provider!!, false)
        rasterView.source = source
        rasterView.listener = viewListener
        rasterView.setOnClickListener(this)
        rasterView.makeInvisible()
        // The square side is a third of the content width, divided by the parent's scale. Example:
        // width 1080 gives 360, and at parent scaleX 2 the view is 180 by 180.
        val maxSize = rasterView.context.contextContentSize.x / 3
        val contentWidth = (maxSize / (parent as View).scaleX).toInt()
        val lParams = LayoutParams(contentWidth, contentWidth)
        lParams.gravity = Gravity.CENTER
        addView(rasterView, lParams)
        syncTranslationX(rasterView)
        rasterView.showView()
        return rasterView
    }

    /**
     * Nothing happens in eraser or lasso mode. With no focus, a background tap reports
     * onBackgroundClicked and a child tap focuses that child.
     */
    override fun onClick(v: View) {
        if (!isEnabled) return
        if (eraserMode || lassoToolMode) return

        val view = viewInFocus
        if (view == null) {
            if (v == this) {
                callback.onBackgroundClicked()
            } else {
                setViewFocus(v)
            }
        } else {
            // A click that ends a drag of a few pixels or more is ignored
            if (!moved || moveDistance < 5) {
                if (view == v) {
                    callback.onContentInFocusClicked(v)
                } else if (v == this) {
                    callback.onBackgroundClicked()
                } else {
                    // Focus may not move away from no-watermark content unless billing reports
                    // ready.
                    if (!viewInFocus!!.isNoWatermarkContent() || _isMainPurchaseDone) {
                        setViewFocus(v)
                    }
                }
            }
            // Resets the flag for the next gesture, even when this click was ignored. Example: a
            // 12 px drag makes the click ignored, then clears the state.
            if (moved) {
                moved = false
                moveDistance = 0
            }
        }
    }

    private val _isMainPurchaseDone: Boolean
        get() = BillingManager.INSTANCE.isReady()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled layout does not consume touches.
        if (!isEnabled) return false
        return super.onTouchEvent(event)
    }

    /**
     * Creates and adds the view without focusing it. Its translation is synced to undo the
     * layout's pan.
     */
    fun createTextView(params: TextContentView.Params, contentSize: Size?): TextContentView {
        val textContentView = TextContentView(context)
        textContentView.listener = viewListener
        textContentView.setOnClickListener(this)

        if (contentSize == null) {
            // Measurement uses the default Params' text size and typeface, not the passed ones.
            // 100 px is added to the measured width, and the view is sized to the resulting
            // centered layout.
            val tmpParams = TextContentView.Params()
            val textPaint = TextPaint()
            textPaint.textSize = tmpParams.textSize
            textPaint.isElegantTextHeight = true
            textPaint.typeface = tmpParams.typeface()
            val bounds = Rect()
            textPaint.getTextBounds(params.text, 0, params.text.length, bounds)
            val textWidth = bounds.width() + 100
            val layout = TextContentView.buildLayout(
                params.text,
                textWidth,
                textPaint,
                Layout.Alignment.ALIGN_CENTER,
                params.state.lineSpacing
            )
            textContentView.params = params
            addView(textContentView, LayoutParams(layout.width, layout.height, Gravity.CENTER))
        } else {
            // With an explicit size, the view takes exactly that size and the text size is fitted
            // to it. Letter spacing affects only this path.
            val textPaint = TextPaint()
            textPaint.textSize = params.textSize
            textPaint.isElegantTextHeight = true
            textPaint.typeface = params.typeface()
            textPaint.letterSpacing = params.state.letterSpacing
            val padding = (params.textSize * 0.5f).toInt()
            // Half the text size is reserved as padding unless the width is smaller than that.
            // Example: textSize 40 gives padding 20, so a 300 px width fits the text into 280.
            val textWidth = if (contentSize.width < padding) contentSize.width else contentSize.width - padding
            textContentView.params = params.copy(
                textSize = TextContentView.fitTextSize(
                    textWidth,
                    contentSize.height,
                    1,
                    textPaint,
                    params.text,
                    params.state.lineSpacing
                )
            )
            addView(textContentView, LayoutParams(contentSize.width, contentSize.height, Gravity.CENTER))
        }

        syncTranslationX(textContentView)
        return textContentView
    }

    fun setRasterBlendMode(mode: PorterDuff.Mode) {
        // Needs a raster view in focus.
        rasterViewInFocus!!.applyLassoErase(mode)
    }

    fun setTempControlsEnabled(enable: Boolean) {
        // Does nothing when no controls are shown.
        tempControls?.setHandlesEnabled(!enable)
    }

    /**
     * Removing the focused view clears the focus first, which also removes its overlay and
     * controls.
     */
    override fun removeView(view: View) {
        if (viewInFocus == view) {
            clearContentFocus()
        }
        super.removeView(view)
    }

    /**
     * Requires focus. Any earlier overlay is replaced, and the new one is added last so it draws
     * above the content.
     */
    fun showTransformOverlay() {
        viewInFocus ?: return
        showTempControls(viewInFocus!!)
        transformOverlay?.let { removeView(it) }
        val overlay = AlignmentGuideView(context).apply {
            scaleFactor = callback.scaleFactor
            setTarget(viewInFocus!!)
        }
        transformOverlay = overlay
        addView(overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Does nothing unless a text view is focused. The params are replaced by a modified copy
     * rather than changed in place.
     */
    fun setTextColor(color: Int) {
        val textView = textViewInFocus
        if (textView != null) {
            textView.params = textView.params.copy(textColor = color)
        }
    }

    /**
     * The typeface must be non-null and known to FontRegistry, or !! throws. Only the font name is
     * stored in the params.
     */
    fun setTextTypeface(typeface: Typeface?) {
        val textView = textViewInFocus
        if (textView != null) {
            val params = textView.params
            val fontName = FontRegistry.instance.getFontName(typeface!!)!!
            textView.params = params.copy(fontName = fontName)
        }
    }

    /**
     * v must be a ListenerFrameLayout, or the cast throws. Clearing first removes the old overlay
     * and controls.
     */
    fun setViewFocus(v: View) {
        clearContentFocus()
        viewInFocus = v as ListenerFrameLayout
        // The callback hears of the new focus before the controls and overlay are built.
        callback.onContentFocused(viewInFocus!!)
        showTransformOverlay()
    }

    /**
     * Null when nothing is focused or the focus is a text view.
     */
    val rasterViewInFocus: RasterContentView?
        get() = viewInFocus as? RasterContentView

    val textViewInFocus: TextContentView?
        get() = viewInFocus as? TextContentView

    /**
     * Without animation, the child is removed and re-added at the index, which clears focus if it
     * was the focused view. With animation, the child shrinks from its scaleX to 85% of it, for
     * example from 1.0 to 0.85, and ChildAnimatorListener moves it when the animation ends.
     */
    fun reattachChild(child: View, dstChildIndex: Int, animate: Boolean = true) {
        if (!animate) {
            removeView(child)
            addView(child, dstChildIndex, child.layoutParams)
        } else {
            scaleAnimator.setTarget(child)
            val x1 = if (scaleAnimator.isRunning) savedScaleX else {
                savedScaleX = child.scaleX
                child.scaleX
            }
            val x2 = if (scaleAnimator.isRunning) savedScale else {
                savedScale = child.scaleX * 0.85f
                savedScale
            }
            AnimatorSetHelper.setChildFloatValues(scaleAnimator, x1, x2)
            // Cancelling ends the earlier run, so that run's listener still completes its move
            // before the new run starts.
            if (scaleAnimator.isRunning) {
                scaleAnimator.cancel()
            }
            scaleAnimator.addListener(ChildAnimatorListener(child, dstChildIndex))
            scaleAnimator.start()
        }
        invalidate()
    }

    fun removeContentView(view: View?) {
        // The view must be non-null. The callback is told only after the removal.
        removeView(view!!)
        callback.onContentRemoved()
    }

    val rasterContentViewImageProvider: ImageProvider
        get() = rasterViewInFocus?.imageProvider ?: ImageProvider.empty()

    /**
     * Ignored when nothing is focused, when disabled, in eraser mode, or while the controls are
     * dragging. The overlay and controls must exist, which showTransformOverlay ensures for any
     * focused view.
     */
    fun dragFocusedView(
        transX: Float,
        transY: Float,
        scale: Float,
        rotation: Float,
        disabled: Boolean,
        needsRealign: Boolean
    ) {
        if (viewInFocus == null) return
        if (!isEnabled) return
        if (eraserMode) return
        if (!interactive) return

        if (disabled) {
            transformOverlay?.show()
        }
        if (transX != 0f || transY != 0f) {
            if (!moved) {
                moveDistance = 0
                moved = true
            }
            // Adds each step's length cut down to an int. Example: a step of (3, 4) adds 5, while
            // a step of (0.5, 0.5) adds 0.
            moveDistance += sqrt(transX * transX + transY.toDouble() * transY).toInt()
            transformOverlay!!.drag(transX, transY)
            // The overlay applies the move, and the controls then copy the focused view's
            // resulting translation so they stay over it.
            tempControls!!.translationX = viewInFocus!!.translationX
            tempControls!!.translationY = viewInFocus!!.translationY
        }
        if (scale != 0f) {
            tempControls!!.scale(scale)
        }
        if (rotation != 0f) {
            transformOverlay!!.rotate(rotation)
            tempControls!!.rotation = viewInFocus!!.rotation
        }
        if (needsRealign) {
            transformOverlay!!.hide()
        } else {
            transformOverlay!!.realignContent()
        }
    }

    /**
     * Needs a focused, laid-out text view. The snapshot is cached as a PNG and loaded as a raster
     * view with an empty source and default shadow, which takes the text view's size, translation
     * and rotation. The text view is then removed and the raster view focused.
     */
    fun rasterizeTextView() {
        val textView = textViewInFocus!!
        val bitmap = textView.drawToBitmap()
        val resultId = ImageCache.saveBitmap(bitmap, true, Bitmap.CompressFormat.PNG)
        val provider = ImageProvider.fromUri(resultId)
        val view = addRasterContent(provider, "", RasterShadowParams())
        val params = view.layoutParams
        params.width = textView.getWidth()
        params.height = textView.getHeight()
        view.layoutParams = params
        view.translationX = textView.translationX
        view.translationY = textView.translationY
        view.rotation = textView.rotation
        removeContentView(textView)
        setViewFocus(view)
    }

    fun clearContentFocus() {
        // viewInFocus is cleared first, so the removeView calls below do not re-enter this method.
        viewInFocus = null
        transformOverlay?.let { removeView(it) }
        transformOverlay = null
        tempControls?.let { removeView(it) }
        tempControls = null
    }

    /**
     * Must be implemented by the layout's Context. scaleFactor is passed to every overlay and set
     * of controls created here.
     */
    interface ContentFrameLayoutCallback {
        fun onContentFocused(view: View)
        fun onContentInFocusClicked(view: View)
        fun onContentRemoved()
        fun onRasterViewFlippedVertically(rasterView: RasterContentView)
        fun onRasterViewFlippedHorizontally(rasterView: RasterContentView)
        fun onEraserTouch(motionEvent: MotionEvent)
        fun onShadowTouch(motionEvent: MotionEvent)
        fun onContentChanged(view: ListenerFrameLayout)
        fun onBackgroundClicked()
        fun onAnimationEnded()
        val scaleFactor: Float
    }

    /**
     * The flip handlers cast their target to RasterContentView. setDragging toggles the
     * interactive flag.
     */
    private val tempControlsCallback: ResizeRotateFrame.TransformListener = object : ResizeRotateFrame.TransformListener {
        override fun onReflectVertically(target: View) {
            val view = target as RasterContentView
            view.flipVertical()
            callback.onRasterViewFlippedVertically(view)
        }

        override fun setDragging(dragging: Boolean) {
            interactive = !dragging
        }

        override fun onReflectHorizontally(target: View) {
            val rasterView = target as RasterContentView
            rasterView.flipHorizontal()
            callback.onRasterViewFlippedHorizontally(rasterView)
        }
    }

    /**
     * On the first end it moves the child with detach and attach instead of removeView, so focus
     * is not cleared, then it reports onAnimationEnded. On a later end it only removes itself from
     * the shared animator.
     */
    private inner class ChildAnimatorListener(private val child: View, private val childIndex: Int) : SimpleAnimatorListener() {
        private var animationEnded = false
        override fun onAnimationEnd(animation: Animator) {
            if (animationEnded) {
                animation.removeListener(this)
            } else {
                detachViewFromParent(child)
                attachViewToParent(child, childIndex, child.layoutParams)
                child.invalidate()
                animationEnded = true
                callback.onAnimationEnded()
            }
        }
    }
}
