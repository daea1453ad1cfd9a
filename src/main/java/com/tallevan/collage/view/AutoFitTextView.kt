/*
 * A text view that sizes itself to its text and then fits its text size to its bounds.
 * onTextChanged sets width and height from the widest line and the line count plus padding, then
 * reports them to the listener. onSizeChanged stores the new-to-old width ratio and calls autoFit.
 * autoFit steps the size 1 px at a time from the stored size, up after widening and down after
 * narrowing, within 14 to 120 scaled sp.
 */
package com.tallevan.collage.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

class AutoFitTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    // A getter, not a lazy delegate: the superclass constructor calls onTextChanged before this
    // class's fields are set.
    private val mDensity: Float
        get() = resources
            .displayMetrics
            .scaledDensity

    /**
     * New width divided by old width; at exactly 1, computeTextSize returns the stored size
     * unchanged.
     */
    private var aspectRatio = 1f
    private var currentTextSize: Float = textSize
    /**
     * The limits are in pixels: with scaledDensity 2, they are 28 and 240.
     */
    private val minTextSize: Float = 14 * mDensity
    private val maxTextSize: Float = 120 * mDensity

    // Grows the size while the text still fits after the view got wider,
    // shrinks it while the text overflows after the view got narrower.
    private fun computeTextSize(text: String, textWidth: Float, textHeight: Float): Float {
        var size = currentTextSize
        val longestLine = longestLine(text)
        val textPaint = paint
        // lineCount comes from the current layout, not from the lines of the text argument.
        var textHeightF = textPaint.fontSpacing * lineCount
        when {
            aspectRatio > 1f -> {
                while (
                    textPaint.measureText(longestLine) < textWidth &&
                    textHeightF < textHeight &&
                    size - 1 <= maxTextSize
                ) {
                    size += 1f
                    textPaint.textSize = size
                    textHeightF = textPaint.fontSpacing * lineCount
                }

                // Backs off one step because the loop only exits once a size no longer fits or
                // passes the limit.
                size -= 1f
                // The ceil check snaps near-limit values to the limit, for example 119.5 to 120.
                if (size > maxTextSize || Math.ceil(size.toDouble()) >= maxTextSize)
                    size = maxTextSize
            }
            aspectRatio < 1f -> {
                while ((textPaint.measureText(longestLine) >= textWidth ||
                            textHeightF > textHeight) && size - 1f >= minTextSize
                ) {
                    size -= 1f
                    textPaint.textSize = size
                    textHeightF = textPaint.fontSpacing * lineCount
                }
                // The same snapping applies at the lower limit, for example 14.6 to 14.
                if (size < minTextSize || Math.floor(size.toDouble()) <= minTextSize)
                    size = minTextSize
            }
        }

        return size
    }

    /**
     * The first of several equally wide lines wins. Text without newlines is returned whole.
     */
    private fun longestLine(text: String): String {
        val lines = text.split("\n")
        var longestIndex = 0
        var longest = 0f
        val textPaint = paint
        lines.forEachIndexed { index, line ->
            if (textPaint.measureText(line) > longest) {
                longest = textPaint.measureText(line)
                longestIndex = index
            }
        }

        return lines[longestIndex]
    }

    private fun autoFit(width: Int, height: Int) {
        currentTextSize = computeTextSize(
            text = text.toString(),
            textWidth = width.toFloat(),
            textHeight = height.toFloat()
        )
        // Applies 2 px less than currentTextSize. The next computation starts from the unreduced
        // stored value.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize - 2)
    }

    fun isAtMaxSize(): Boolean {
        return currentTextSize >= maxTextSize
    }

    fun isAtMinSize(): Boolean {
        return currentTextSize <= minTextSize
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        setWidth(w)
        setHeight(h)

        // On the first layout oldw is 0, so the previous ratio is kept.
        if (oldw != 0 && w != 0)
            aspectRatio = w.toFloat() / oldw

        // Leaves 40 and 10 scaled units of padding. For example, w = 600 at density 2 fits the
        // text into 520 px.
        autoFit(w - (40 * mDensity).toInt(), h - (10 * mDensity).toInt())
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        // Empty text keeps the current size and skips the listener.
        if (text.toString().isEmpty())
            return

        val lines = text.toString().split("\n")
        val linesCount = lines.size
        val textPaint = paint
        // For example, a 300 px longest line at density 2 gives w = 380; fontSpacing 50 with 2
        // lines gives h = 50 × 2.5 + 20 = 145.
        val w = textPaint.measureText(longestLine(text.toString())).toInt() + (40 * mDensity).toInt()
        val h = (textPaint.fontSpacing * (linesCount + 0.5) + 10 * mDensity).toInt()
        setWidth(w)
        setHeight(h)

        textChangedListener?.onTextFitted(text.toString(), w, h)
    }

    interface OnTextFitListener {
        fun onTextFitted(text: String?, w: Int, h: Int)
    }

    private var textChangedListener: OnTextFitListener? = null

    fun setOnTextChangedListener(onTextChangedListener: OnTextFitListener?) {
        textChangedListener = onTextChangedListener
    }
}
