/*
 * Hosts an auto-fitting text view inside a frame layout and keeps the view's size, paint and fade
 * state in step with a Params value. Assigning params applies it right away when attached, or
 * defers it to the next attach through a one-shot listener. Applying params rebuilds a
 * StaticLayout and writes new layout params. Those pass through the overridden setLayoutParams,
 * which binary-searches the largest text size that fits the requested box and pads the width. The
 * inner text view exists only after onAttachedToWindow, so paint and applyParamsToViews must not
 * run before the first attach.
 */
package com.tallevan.core.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

import androidx.annotation.Keep

import com.tallevan.core.ui.helpers.TextContentState

import app.image.FontRegistry
import app.image.WindowViewUtils
import imageloader.LayoutIds
import imageloader.ResourceIds

class TextContentView(context: Context, attrs: AttributeSet? = null) :
    ListenerFrameLayout(context, attrs) {

    /**
     * Set only in onAttachedToWindow; every later access dereferences it with !!, so it must be
     * non-null by then.
     */
    private var textView: AutoFitTextView? = null
    private var animator: ViewPropertyAnimator? = null
    /**
     * Horizontal padding in pixels, always half the latest text size, e.g. 56px text gives 28.
     */
    private var sidePadding = 0

    var params: Params = Params()
        set(value) {
            // Params is a data class, so an equal value, including equal mutable textSize and
            // visible, skips reapplying entirely.
            if (field == value) return
            if (isAttachedToWindow) {
                // Runs before field is assigned, so applyParamsToViews can compare the old params
                // against the new ones.
                TextLayoutHelper.applyParams(this, value)
            } else {
                // The listener removes itself on the next attach. It then applies this value after
                // onAttachedToWindow has created the text view.
                addOnAttachStateChangeListener(AttachReapplyListener(this, this, value))
            }
            field = value
        }

    // Side padding grows with the current text size
    private fun updateSidePadding(textSize: Float) {
        sidePadding = (textSize * 0.5f).toInt()
    }

    private fun applyParamsToViews(params: Params) {
        WindowViewUtils.apply {
            if (params.visible) showView(this@TextContentView) else makeInvisible(this@TextContentView)
        }
        // this.params still holds the previous value here because the setter assigns field only
        // after this call.
        val lineSpacingChanged = this.params.state.lineSpacing != params.state.lineSpacing
        val letterSpacingChanged = this.params.state.letterSpacing != params.state.letterSpacing
        paint.color = params.textColor
        setBackgroundColor(params.state.bgColor)
        // A pending attach fade is cancelled so it cannot overwrite the alpha set from the new
        // state.
        animator?.cancel()
        animator = null
        alpha = params.state.alpha
        with(textView!!) {
            letterSpacing = params.state.letterSpacing
            setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSize)
            paint.flags = Paint.ANTI_ALIAS_FLAG or params.paintFlags
            gravity = params.gravity
            text = params.text
            paint.typeface = FontRegistry.instance.getTypeface(params.fontName)
            contentState = params.state
        }
        // Only one resize path runs: a line-spacing change wins over a letter-spacing change, and
        // neither change defers to a posted resize.
        if (lineSpacingChanged) {
            val textLayout = TextLayoutHelper.buildLayout(
                params.text,
                width - paddingStart - paddingEnd,
                paint,
                TextLayoutHelper.gravityToAlignment(params.gravity),
                params.state.lineSpacing
            )
            // Reassigning layoutParams goes through the overridden setLayoutParams, which may
            // refit the text size and replace this height.
            layoutParams = layoutParams.apply {
                height = textLayout.height + paddingTop + paddingBottom
            }
        } else if (letterSpacingChanged) {
            // Letter spacing changed: remeasure the text width
            val boundRect = Rect()
            // Measures the whole text as a single run with the paint's current size and spacing,
            // and uses only its width.
            paint.getTextBounds(textView!!.text, 0, textView!!.text.length, boundRect)
            layoutParams = layoutParams.apply {
                width = boundRect.width()
            }
        } else {
            scheduleHeightUpdate(params)
        }
    }

    private fun scheduleHeightUpdate(params: Params) {
        // The single-line width of the full text sets the layout width, so each newline-separated
        // line gets at least that much room.
        val width = paint.measureText(params.text)

        val textLayout = TextLayoutHelper.buildLayout(
            params.text,
            width.toInt(),
            paint,
            TextLayoutHelper.gravityToAlignment(params.gravity),
            params.state.lineSpacing
        )

        updateSidePadding(textSize = params.textSize)
        // Posted so the resize runs after the current layout pass. It uses a layout that was built
        // with the paint as it was at this moment.
        post {
            TextLayoutHelper.applyLayoutSize(this, textLayout, params)
        }
    }

    /**
     * Builds a layout for the current params using a caller-supplied paint and width instead of
     * this view's own.
     */
    fun createLayout(width: Float, paint: TextPaint): Layout {
        return TextLayoutHelper.buildLayout(
            params.text,
            width.toInt(),
            paint,
            TextLayoutHelper.gravityToAlignment(params.gravity),
            params.state.lineSpacing
        )
    }

    /**
     * Throws until onAttachedToWindow has set textView.
     */
    val paint: TextPaint
        get() = textView?.paint!!

    /**
     * textSize and visible are var and are changed in place by setLayoutParams and setVisibility,
     * without going through the params setter. The fontName default throws if the registry returns
     * null for the default typeface.
     */
    @Keep
    data class Params(
        val text: String = "",

        val fontName: String =
            FontRegistry.instance.getFontName(FontRegistry.instance.getDefaultTypeface())!!,
        val state: TextContentState = TextContentState(),
        val gravity: Int = Gravity.CENTER,
        val textColor: Int = Color.BLACK,

        var textSize: Float = 56f,
        val paintFlags: Int = 0,
        var visible: Boolean = true
    ) {
        fun typeface(): Typeface {
            return FontRegistry.instance.getTypeface(fontName)
        }
    }

    override fun onAttachedToWindow() {
        clipToPadding = false
        val contentView = LayoutInflater.from(context)
            .inflate(LayoutIds.viewTextContent, this, false)
        // Starts transparent; the animator below fades up to the state's alpha over 200 ms.
        alpha = 0f

        // On a later reattach textView is already set, so the freshly inflated view is dropped and
        // the existing child is reused.
        if (textView == null) addView(contentView)
        val textView = findViewById<AutoFitTextView>(ResourceIds.autoFitText)
        textView.typeface = params.typeface()
        textView.paint.apply {
            isDither = true
            isElegantTextHeight = true
            isAntiAlias = true
            isFilterBitmap = true
        }
        this.textView = textView
        // Listeners are notified before the fade starts and before the superclass attach handling.
        listener.onViewAttached(this)
        animator = animate()
            .alpha(params.state.alpha)
            .setDuration(200)
            .apply { start() }
        super.onAttachedToWindow()
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // In effect this needs a text view with nonzero width, which the size search divides by,
        // and a non-negative width, so MATCH_PARENT and WRAP_CONTENT pass through unchanged.
        if (params != null && params.width >= 0 &&
            (textView == null || textView!!.width != 0) && textView != null
        ) {
            val autoFitView = textView!!
            // Set text bounds
            if (params.width > sidePadding * 2) {
                val fittingTextSize = TextLayoutHelper.fitTextSize(
                    textViewWidth = params.width,
                    textViewHeight = params.height + paddingTop + paddingBottom,
                    autoFitTextViewWidth = this.textView!!.width,
                    paint = paint,
                    text = this.params.text,
                    lineSpacing = autoFitView.contentState.lineSpacing
                )

                // Padding follows the fitted size. For example, fitting 40px gives sidePadding 20.
                updateSidePadding(fittingTextSize)
                this.params.textSize = fittingTextSize
                autoFitView.paint.textSize = fittingTextSize
                // With 40px text and a desired width of 300, this yields 340. The line below adds
                // padding again, so the final width is 380.
                val width = Layout.getDesiredWidth(
                    this.params.text,
                    autoFitView.paint
                ).toInt() + sidePadding * 2
                val textLayout = TextLayoutHelper.buildLayout(
                    autoFitView.text,
                    width,
                    autoFitView.paint,
                    TextLayoutHelper.gravityToAlignment(this.params.gravity),
                    this.params.state.lineSpacing
                )
                // Average line height times the number of text lines. For example, a 120px layout
                // of 3 lines for 2 text lines gives 80.
                val height = (textLayout.height) / textLayout.lineCount *
                        this.params.text.lines().size

                params.width = width + sidePadding * 2
                params.height = height + paddingTop + paddingBottom
            }
        }
        super.setLayoutParams(params)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (isAttachedToWindow) {
            // Mutates the shared params object directly, so the setter's equality check will not
            // see this as a change.
            params.visible = this.visibility == View.VISIBLE
        }
    }

    companion object TextLayoutHelper {
        /**
         * Returns, in pixels with 0.1 precision, the largest size whose layout at textViewWidth
         * keeps one line per text line and fits textViewHeight.
         */
        fun fitTextSize(
            textViewWidth: Int,
            textViewHeight: Int,
            autoFitTextViewWidth: Int,
            paint: Paint,
            text: CharSequence,
            lineSpacing: Float
        ): Float {
            val scaleFactor = textViewWidth / autoFitTextViewWidth.toFloat()
            val textPaint = TextPaint(paint)
            val min: Int
            val max: Int
            // The search range scales from the paint's current size. Growing from a 200px to a
            // 300px view at size 56 gives a scale of 1.5 and a range of 56 to 168. Shrinking to
            // 100px gives a scale of 0.5 and a range of 14 to 112.
            if (scaleFactor > 1.0f) {
                min = textPaint.textSize.toInt()
                max = (min * 2 * scaleFactor).toInt()
            } else {
                max = (textPaint.textSize * 2).toInt()
                min = (textPaint.textSize * scaleFactor / 2.0f).toInt()
            }
            // Sizes are searched as integer tenths of a pixel, so 56 to 168 becomes 560 to 1680.
            val minInt = min * 10
            var low = minInt
            var high = max * 10
            val numLines = text.lines().size

            var resultedSize = minInt

            // Test text size between low and high
            while (low <= high) {
                // Written as low plus half the gap, so the sum never overflows.
                val mid = (high - low) / 2 + low
                textPaint.textSize = mid / 10.0f

                val layout = buildLayout(
                    text,
                    textViewWidth,
                    textPaint,
                    Layout.Alignment.ALIGN_CENTER,
                    lineSpacing
                )

                // With max lines capped at the text's line count, this compares the layout's lines
                // with the newline-separated lines.
                val linesFit = numLines == layout.lineCount
                val widthFit = layout.width <= textViewWidth
                val heightFit = layout.height <= textViewHeight

                val fit = linesFit && widthFit && heightFit

                if (fit) {
                    // We can make the text bigger
                    resultedSize = mid
                    low = resultedSize + 1
                } else {
                    // The text is too big
                    high = mid - 1
                }
            }

            // If no size fits, the lower bound of the range is returned.
            return resultedSize / 10.0f
        }

        fun buildLayout(
            text: CharSequence,
            width: Int,
            paint: TextPaint,
            alignment: Layout.Alignment,
            lineSpacing: Float
        ): Layout {
            // maxLines equals the number of newline-separated lines. Line spacing is a pure
            // multiplier with no extra pixels added.
            return StaticLayout.Builder.obtain(
                text,
                0,
                text.length,
                paint,
                width
            )
                .setAlignment(alignment)
                .setMaxLines(text.lines().size)
                .setIncludePad(true)
                .setLineSpacing(0f, lineSpacing)
                .build()
        }

        /**
         * Only exact START or END map to left or right alignment. Combined values, or LEFT and
         * RIGHT, fall through to centered.
         */
        fun gravityToAlignment(gravity: Int): Layout.Alignment {
            return when (gravity) {
                Gravity.START -> Layout.Alignment.ALIGN_NORMAL
                Gravity.END -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
        }

        fun applyParams(view: TextContentView, params: Params) {
            view.applyParamsToViews(params)
        }

        /**
         * Assigning layoutParams here also goes through the overridden setLayoutParams, which may
         * refit the size again.
         */
        private fun applyLayoutSize(view: TextContentView, layout: Layout, newParams: Params) {
            view.layoutParams = view.layoutParams.apply {
                width = layout.width
                height = (layout.height) / layout.lineCount *
                        newParams.text.lines().size
            }
        }
    }

    /**
     * host and target are the same view in the only shown use. The listener detaches itself after
     * the first attach, so pending is applied once.
     */
    private class AttachReapplyListener(
        private val host: View,
        private val target: TextContentView,
        private val pending: Params
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            host.removeOnAttachStateChangeListener(this)
            TextLayoutHelper.applyParams(target, pending)
        }

        override fun onViewDetachedFromWindow(v: View) {}
    }

}
