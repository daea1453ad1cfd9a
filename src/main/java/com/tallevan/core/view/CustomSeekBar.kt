/*
 * A seek bar whose value sets both the thumb's diameter and its position along the track. Down and
 * move touches map the x position to a value between the min and max bounds and move the thumb.
 * The value then goes to setThumbDiameter, which resizes the thumb and tells the listener. Before
 * the view is measured, positioning and the listener call are posted to run after layout.
 */
package com.tallevan.core.view

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import imageloader.LayoutIds
import imageloader.ResourceIds

class CustomSeekBar @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr), View.OnTouchListener {

    private var listener: OnValueChangeListener? = null
    private var minValue: Int = 10
    private var maxValue: Int = 100
    private lateinit var track: View
    private lateinit var thumb: View

    init {
        inflate(context, LayoutIds.customSeekBar, this)
        track = findViewById(ResourceIds.seekBarTrack)
        thumb = findViewById(ResourceIds.seekBarThumb)

        setOnTouchListener(this)
        // Starts at the midpoint of the range, which is 10 + (100 - 10) / 2 = 55 with the default
        // bounds.
        setThumbDiameter(minValue + (maxValue - minValue) / 2)
    }

    private fun setProgress(progress: Int) {
        // Example: progress 55 with bounds 10 to 100 on a 300 px track gives 45 / 90 * 300 = 150.
        var translX = (progress - minValue).toFloat() / (maxValue - minValue) * track.width
        if(translX <= 0) {
            translX = (-minValue.toFloat() / 2)
        } else if(translX >= track.measuredWidth) {
            translX = track.measuredWidth - (progress.toFloat() / 2)
        }
        thumb.translationX = translX
    }

    private fun setThumbDiameter(value: Int) {
        val layoutParams = thumb.layoutParams
        layoutParams.width = value
        layoutParams.height = value
        thumb.layoutParams = layoutParams

        if (measuredWidth == 0) {
            // Track has no width yet because it has not been measured. Wait until this view
            // is laid out, then view width will be updated
            post {
                setProgress(value)
                listener!!.onValueChanged(value)
            }
        } else {
            listener!!.onValueChanged(value)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> handleTouch(event)
            MotionEvent.ACTION_MOVE -> handleTouch(event)
        }
        // Returning true consumes every event, including ACTION_DOWN, so this listener keeps
        // getting the ACTION_MOVE events that follow.
        return true
    }

    private fun handleTouch(event: MotionEvent) {
        val historySize = event.historySize
        var value = 0f
        // The historical samples are read, then the current position, which ACTION_DOWN carries
        // alone.
        for (i in 0..historySize) {
            var touchX = if (i < historySize) event.getHistoricalX(i) else event.x
            val percent = touchX / track.width
            // Example: touchX 150 on a 300 px track gives percent 0.5, so value = 10 + 0.5 * 90 =
            // 55.
            value = minValue + percent * (maxValue - minValue)
            var toTranslate = touchX

            if (touchX < 0) {
                value = minValue.toFloat()
                toTranslate = -value / 2
            } else if (touchX + value > track.width) {
                value = maxValue.toFloat()
                toTranslate = track.width - value / 2
            }

            thumb.translationX = toTranslate
        }
        // The resize and the listener call are skipped only when the computed value is exactly
        // zero.
        if (value != 0f) setThumbDiameter(value.toInt())
    }

    /**
     * Only stores the bound; the thumb is neither moved nor resized until the next touch.
     */
    fun setMax(max: Int) {
        maxValue = max
    }

    fun setMin(min: Int) {
        minValue = min
    }

    fun setOnSeekBarValueChangeListener(listener: OnValueChangeListener?) {
        this.listener = listener
    }

    fun setThumbColor(color: Int) {
        thumb.background.colorFilter = BlendModeColorFilter(color, BlendMode.MULTIPLY)
    }

    interface OnValueChangeListener {
        /**
         * Receives the same integer that was just applied as the thumb's width and height.
         */
        fun onValueChanged(value: Int)
    }

}
