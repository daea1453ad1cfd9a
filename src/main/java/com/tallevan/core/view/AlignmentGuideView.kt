/*
 * Draws alignment guides over a target view and snaps that view while it is dragged or rotated.
 * Callers must call setTarget before drag, rotate or realignContent. The view must also be
 * attached, so that onAttachedToWindow has inflated the guide lines the lazy fields look up. drag
 * snaps the target's center onto this view's center and shows the screen-center guides, while
 * rotate snaps to multiples of 90 degrees and shows the content guides, which realignContent then
 * places through the target's center. Each snap holds until enough further movement builds up to
 * break it, and showing a guide triggers a short vibration.
 */
package com.tallevan.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.image.WindowViewUtils
import imageloader.LayoutIds
import imageloader.ResourceIds
import kotlin.math.abs
import kotlin.math.roundToInt

@SuppressLint("ClickableViewAccessibility")
class AlignmentGuideView(context: Context) : FrameLayout(context, null, 0, 0) {
    private val density = resources.displayMetrics.density
    /**
     * Only drag reads this: incoming deltas are divided by it, so with a value of 2 a 10-pixel
     * drag moves the target 5 pixels.
     */
    var scaleFactor : Float = 1f

    private var target: View? = null
    private val _screenCenterHorizontal: View by lazy { findViewById(ResourceIds.screenCenterHorizontal) }
    private val _screenCenterVertical: View by lazy { findViewById(ResourceIds.screenCenterVertical) }
    private val _contentHorizontal: View by lazy { findViewById(ResourceIds.contentHorizontal) }
    private val _contentVertical: View by lazy { findViewById(ResourceIds.contentVertical) }
    /**
     * Computed once, on first read, from the current width and height and never refreshed, so a
     * later size change of this view does not move the snap point.
     */
    private val _parentCenter: Point by lazy { Point(width / 2, height / 2) }
    private var snappedHorizontal: Boolean = false
    private var snappedVertical: Boolean = false
    private var rotationSnapped180 = false
    private var rotationSnapped90 = false
    /**
     * Sums the requested rotation deltas while a 90 or 180 degree snap is held.
     */
    private var rotationAccumulator = 0f
    /**
     * Raw, unscaled drag deltas summed while the matching axis is snapped; each is reset to zero
     * whenever a snap engages.
     */
    private var dragAccumX = 0f
    private var dragAccumY = 0f

    fun setTarget(view: View) {
        this.target = view
    }

    /**
     * Requires setTarget first. Only visible guides are moved, each onto the line through the
     * target's center; for example, a target at y 100 with height 40 puts the horizontal content
     * guide at y 120.
     */
    fun realignContent() {
        if (_contentHorizontal.visibility == View.VISIBLE) {
            _contentHorizontal.y = target!!.y + target!!.height / 2f
        }

        if (_contentVertical.visibility == View.VISIBLE) {
            _contentVertical.x = target!!.x + target!!.width / 2f
        }
    }

    fun hide() {
        WindowViewUtils.hideView(this)
    }

    fun drag(dx: Float, dy: Float) {
        val target = target
        if (target == null) {
            throw IllegalStateException("Missing target view")
        }
        // While snapped, the target stays put and only the raw delta is summed; once the sum
        // exceeds 5 dp the snap breaks and the whole sum, divided by scaleFactor, is applied in
        // one step.
        if (snappedHorizontal) {
            dragAccumX += dx
            if (abs(dragAccumX) > 5 * density) {
                snappedHorizontal = false
                target.x += dragAccumX / scaleFactor
                setScreenCenterHorizontal(false)
            }
        } else {
            target.x += dx / scaleFactor

            // Snaps when the target's center is within 3 dp of this view's center: at density 2, a
            // center 5 pixels off snaps and the target is moved so both centers coincide exactly.
            if (abs(target.x + target.width / 2f - _parentCenter.x) < 3 * density) {
                snappedHorizontal = true
                dragAccumX = 0f
                target.x = _parentCenter.x - target.width / 2f
                setScreenCenterHorizontal(true)
            }
        }
        if (snappedVertical) {
            dragAccumY += dy
            if (abs(dragAccumY) > 5 * density) {
                snappedVertical = false
                target.y += dragAccumY / scaleFactor
                setScreenCenterVertical(false)
            }
        } else {
            target.y += dy / scaleFactor

            if (abs(target.y + target.height / 2f - _parentCenter.y) < 3 * density) {
                snappedVertical = true
                dragAccumY = 0f
                target.y = _parentCenter.y - target.height / 2f
                setScreenCenterVertical(true)
            }
        }
    }

    fun rotate(rotation: Float): Boolean {
        val target = target
        if (target == null) {
            throw IllegalStateException("Missing target ContentView")
        }
        // The argument is subtracted, so a positive value lowers the target's rotation.
        val newRotation = target.rotation - rotation
        if (rotationSnapped180) {
            // target.rotation minus newRotation equals the argument, so this sums the requested
            // deltas; the target is not turned while the snap holds.
            rotationAccumulator += target.rotation - newRotation
            // Returns true once the sum exceeds 5 degrees in either direction and the snap is
            // released, otherwise false.
            if (abs(rotationAccumulator) > 5f) {
                rotationAccumulator = 0f
                rotationSnapped180 = false
                target.rotation += rotationAccumulator
                setContentHorizontal(false)
                return true
            }
            return false
        } else if (rotationSnapped90) {
            rotationAccumulator += target.rotation - newRotation
            if (abs(rotationAccumulator) > 5f) {
                rotationAccumulator = 0f
                rotationSnapped90 = false
                target.rotation += rotationAccumulator
                setContentVertical(false)
                return true
            }
            return false
        } else {
            target.rotation = newRotation

            // Rounded to whole degrees and folded into -359..359, e.g. 179.6 becomes 180 and 450.2
            // becomes 90, and the target is then set to exactly that angle. Zero counts as a
            // multiple of 180, so a nearly level target takes the horizontal branch.
            val trimmedRotation = (target.rotation.roundToInt() % 360).toFloat()

            if (trimmedRotation % 180f == 0f) {
                this.target?.let { it.rotation = (trimmedRotation / 180f) * 180f }
                rotationSnapped180 = true
                setContentHorizontal(true)
                return false
            } else if (trimmedRotation % 90f == 0f) {
                this.target?.let { it.rotation = (trimmedRotation / 90f) * 90f }
                rotationSnapped90 = true
                setContentVertical(true)
                return false
            }
        }
        // Reached only when the rotation was applied freely and no snap engaged.
        return true
    }

    fun show() {
        WindowViewUtils.showView(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Inflates the guide lines as children; the lazy fields above find them only after this
        // has run.
        LayoutInflater.from(context).inflate(LayoutIds.alignmentGuide, this)
    }

    private fun setContentVertical(show: Boolean) {
        // Only a change to visible repositions the guide and vibrates.
        if (show && _contentVertical.visibility != VISIBLE) {
            WindowViewUtils.showView(_contentVertical)
            realignContent()
            vibrate()
        } else {
            WindowViewUtils.hideView(_contentVertical)
        }
    }

    private fun setContentHorizontal(show: Boolean) {
        if (show && _contentHorizontal.visibility != VISIBLE) {
            WindowViewUtils.showView(_contentHorizontal)
            realignContent()
            vibrate()
        } else {
            WindowViewUtils.hideView(_contentHorizontal)
        }
    }

    private fun setScreenCenterVertical(show: Boolean) {
        _screenCenterVertical.visibility = if (show) VISIBLE else GONE
        if (show) vibrate()
    }

    private fun setScreenCenterHorizontal(show: Boolean) {
        _screenCenterHorizontal.visibility = if (show) VISIBLE else GONE
        if (show) vibrate()
    }

    /**
     * Uses VibratorManager's default vibrator from API 31 on and the older vibrator service below
     * that, and does nothing on devices without a vibrator. The pulse lasts 30 ms at amplitude 70
     * on the 1 to 255 scale.
     */
    private fun vibrate() {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        if (!vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createOneShot(30L, 70))
    }
}
