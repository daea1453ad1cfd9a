/*
 * Wraps a target view in a frame that carries a scale-and-rotate handle and two reflect buttons,
 * and keeps the frame sized to the target plus a handle margin. Once attached, it inflates the
 * handles, centers itself in its parent, hides the reflect buttons when handles are off and
 * listens for target layout changes, each of which posts a frame resize. Dragging the scale-rotate
 * handle turns this frame and the target together and rescales the target within the min and max
 * sizes. The reflect buttons pass the target to the TransformListener, and every handle press is
 * bracketed by setDragging(true) and setDragging(false).
 */
package com.tallevan.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.Size
import android.util.SizeF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.image.WindowViewUtils
import imageloader.DimenRes
import imageloader.LayoutIds
import imageloader.ResourceIds
import imageloader.StringRes
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

@SuppressLint("ClickableViewAccessibility")
internal class ResizeRotateFrame(
    context: Context,
    private val target: View,
    private val minSize: Size,
    private val maxSize: Size,
    private val showHandles: Boolean,
    private val listener: TransformListener
) : FrameLayout(context, null, 0, 0) {

    /**
     * setDragging brackets each handle gesture, and the reflect callbacks receive the target to be
     * mirrored.
     */
    interface TransformListener {
        fun setDragging(dragging: Boolean)
        fun onReflectHorizontally(target: View)
        fun onReflectVertically(target: View)
    }

    /**
     * Touch listeners are attached inside these lazy initializers, so a handle reacts only after
     * its field has first been read, which onMeasure does for all three; the lookups rely on the
     * children inflated by onAttachedToWindow.
     */
    private val _btnScaleRotate: View by lazy { findViewById<View>(ResourceIds.btnScaleRotate).also { it.setOnTouchListener { _, event -> onScaleRotateTouch(event) } } }
    private val _btnReflectHorizontally: View by lazy { findViewById<View>(ResourceIds.btnReflectHorizontally).also { it.setOnTouchListener { v, e -> onButtonTouch(v, e) } } }
    private val _btnReflectVertically: View by lazy { findViewById<View>(ResourceIds.btnReflectVertically).also { it.setOnTouchListener { v, e -> onButtonTouch(v, e) } } }


    private val handleSize: Int by lazy { resources.getDimensionPixelSize(DimenRes.handleSize) }

    /**
     * Frame rotation at the moment the handle was pressed; each move adds the gesture angle to it
     * instead of adding up per-move angles.
     */
    private var initialRotation = 0f
    /**
     * Distance at the previous event, so each move scales by its ratio to the last one: going from
     * 100 to 110 pixels scales by 1.1.
     */
    private var lastDistance = 0f
    /**
     * Midpoint between the frame's top-left on screen and the press point, fixed for the whole
     * gesture.
     */
    private val pivot = PointF()
    private val startVector = PointF()
    private val currentVector = PointF()
    /**
     * Set from outside through setScaleFactor; onMeasure draws the handles at its reciprocal.
     */
    private var scaleFactor = 1f
    /**
     * Running target size kept in floats so that repeated small ratios are not lost to integer
     * truncation in the layout params; a zero width means it has not been seeded yet.
     */
    private var currentSize = SizeF(0f, 0f)
    val appName: String by lazy { resources.getString(StringRes.app_name) }

    private val layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        onTargetLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    private fun onTargetLayoutChanged(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Posting defers the frame's params change until after the layout pass that reported the
        // target's new bounds.
        this@ResizeRotateFrame.post { resizeAfterLayout(right, left, bottom, top) }
    }

    private fun resizeAfterLayout(right: Int, left: Int, bottom: Int, top: Int) {
        resizeFrame(right - left, bottom - top)
    }

    /**
     * Any action other than down or move fires the reflection and then clears dragging; any view
     * other than the horizontal button is treated as the vertical one.
     */
    private fun onButtonTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> listener.setDragging(true)
            else -> {
                if (v == _btnReflectHorizontally) {
                    listener.onReflectHorizontally(target)
                } else listener.onReflectVertically(target)
                listener.setDragging(false)
            }
        }
        return true
    }

    private fun onScaleRotateTouch(event: MotionEvent): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                listener.setDragging(true)
                // Distances are measured from the frame's top-left corner on screen, which is
                // re-read on every event.
                lastDistance = distanceToCenter(event, location)
                initialRotation = rotation
                setCenterToTouch(pivot, event, location)
                startVector.set(event.rawX - pivot.x, event.rawY - pivot.y)
                currentVector.set(0f, 0f)
            }
            MotionEvent.ACTION_MOVE -> {
                val distance = distanceToCenter(event, location)
                val scaleRatio = distance / lastDistance
                lastDistance = distanceToCenter(event, location)

                currentVector.x = event.rawX - pivot.x
                currentVector.y = event.rawY - pivot.y

                // acos yields only 0 to 180 degrees, so the sign of the 2D cross product restores
                // the direction: start (1,0) and current (0,1) give 90 with determinant 1, a
                // clockwise turn on screen, where y points down.
                var angle = angleBetween(startVector, currentVector)
                val determinant =
                    currentVector.y * startVector.x - currentVector.x * startVector.y
                if (determinant < 0) angle = -angle

                // NaN comes from a zero-length vector or from rounding that pushes the cosine past
                // 1; such an event is consumed without any change.
                if (angle.isNaN()) return true
                rotation = initialRotation + angle
                target.rotation = rotation
                applyScale(scaleRatio)
            }
            else -> listener.setDragging(false)
        }
        return true
    }

    /**
     * A rejected ratio leaves the size and the listener untouched. The first accepted call seeds
     * currentSize from the target's laid-out size, and every accepted call multiplies the stored
     * floats, truncates them into the target's params and resizes the frame to match.
     */
    private fun applyScale(scale: Float) {
        if (!isScaleAllowed(scale)) return
        target.removeOnLayoutChangeListener(layoutChangeListener)
        if (currentSize.width == 0f) {
            currentSize = SizeF(target.width.toFloat(), target.height.toFloat())
        }
        currentSize = SizeF(currentSize.width * scale, currentSize.height * scale)
        val params = target.layoutParams.apply {
            width = currentSize.width.toInt()
            height = currentSize.height.toInt()
            target.layoutParams = this
        }
        resizeFrame(params.width, params.height)
        target.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Checks the target's shorter measured side after scaling against the bounds for that side. A
     * width smaller than the height is compared with minSize.width and maxSize.width; otherwise
     * the height is compared with the height bounds. For a 200 by 300 target, ratio 1.5 gives 300,
     * which is refused if maxSize.width is 250. A ratio of exactly 1 is refused.
     */
    private fun isScaleAllowed(scaleFactor: Float): Boolean {
        val size: Int
        val actualSize: Int
        val minSingleDim : Int
        val maxSingleDim : Int
        if (scaleFactor == 1f) return false

        if (target.measuredWidth < target.measuredHeight) {
            minSingleDim = minSize.width
            maxSingleDim = maxSize.width
            actualSize = (target.measuredWidth * scaleFactor).roundToInt()
        } else {
            minSingleDim = minSize.height
            maxSingleDim = maxSize.height
            actualSize = (target.measuredHeight * scaleFactor).roundToInt()
        }
        if (minSingleDim > actualSize) {
            return false
        } else size = maxSingleDim

        return size >= actualSize
    }

    /**
     * Unsigned angle in degrees, from 0 to 180; NaN when either vector has zero length.
     */
    private fun angleBetween(v1: PointF, v2: PointF): Float {
        val dot = v1.x * v2.x + v1.y * v2.y
        val mag1 = sqrt(v1.x.toDouble().pow(2.0) + v1.y.toDouble().pow(2.0))
        val mag2 = sqrt(v2.x.toDouble().pow(2.0) + v2.y.toDouble().pow(2.0))
        return Math.toDegrees(acos(dot / (mag1 * mag2))).toFloat()
    }

    private fun distanceToCenter(event: MotionEvent, location: IntArray): Float =
        sqrt(((event.rawX.toDouble() - location[0]).pow(2.0) + (event.rawY.toDouble() - location[1]).pow(2.0))).toFloat()

    private fun setCenterToTouch(center: PointF, event: MotionEvent, location: IntArray) {
        center.set(
            location[0] + ((event.rawX - location[0]) / 2f),
            location[1] + ((event.rawY - location[1]) / 2f)
        )
    }

    /**
     * The parent must supply FrameLayout.LayoutParams or the cast throws. The initial size comes
     * from the target's measured size, which is zero if the target has not been measured yet.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LayoutInflater.from(context).inflate(LayoutIds.resizeRotateFrame, this, true)
        (layoutParams as LayoutParams).apply {
            gravity = Gravity.CENTER
            layoutParams = this
        }
        target.addOnLayoutChangeListener(layoutChangeListener)
        updateHandleVisibility()
        resizeFrame(target.measuredWidth, target.measuredHeight)
    }

    /**
     * Each handle is scaled by the reciprocal of scaleFactor, e.g. 0.5 when it is 2, and brought
     * in front of the other children after every measure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        listOf(_btnScaleRotate, _btnReflectVertically, _btnReflectHorizontally).forEach {
            it.scaleX = 1f / scaleFactor
            it.scaleY = 1f / scaleFactor
            it.bringToFront()
        }
    }

    /**
     * A zero factor is dropped here, and a factor of 1 or one outside the size bounds is dropped
     * by isScaleAllowed.
     */
    fun scale(scaleFactor: Float) {
        if (scaleFactor == 0f) return
        applyScale(scaleFactor)
    }

    fun setScaleFactor(scaleFactor: Float) {
        this.scaleFactor = scaleFactor
    }

    /**
     * Fades all three handles and sets them disabled, so their touch listeners stop being called
     * while they stay in place at zero alpha.
     */
    fun setHandlesEnabled(enabled: Boolean) {
        listOf(_btnScaleRotate, _btnReflectVertically, _btnReflectHorizontally).forEach {
            it.animate()
                .alpha(if (enabled) 1f else 0f)
                .start()
            it.isEnabled = enabled
        }
    }

    /**
     * Only the reflect buttons are hidden; the scale-rotate handle stays whatever showHandles is.
     */
    private fun updateHandleVisibility() {
        if (!showHandles) {
            WindowViewUtils.hideView(_btnReflectHorizontally)
            WindowViewUtils.hideView(_btnReflectVertically)
        }
    }

    /**
     * Adds handleSize times the multiplier to each dimension: with a 24-pixel handle size, a 200
     * by 100 target and multiplier 2, the frame becomes 248 by 148. The multiplier is 3 only when
     * handles are shown and the app name equals one of two fixed names.
     */
    private fun resizeFrame(width: Int, height: Int) {
        val handleMultiplier = if (showHandles &&
            (appName == "TATTOO" || appName == "LittleTattoo")
        ) 3 else 2
        (layoutParams as LayoutParams).apply {
            this.width = width + handleMultiplier * handleSize
            this.height = height + handleMultiplier * handleSize
            layoutParams = this
        }
    }
}
