/*
 * Lays out two image buttons side by side, with a selector view behind them, and lets the user
 * switch between them. A click on the dimmed control runs a chained animation that widens the
 * selector, moves it across and shrinks it back. It then marks that control active and reports it
 * through the callback. onMeasure fixes the controlSize and controlSpacing that onLayout uses,
 * while the animators update selectorWidth and selectorLeft and request layout so onLayout places
 * the selector at its new extent. setCallback must be called before the first animation ends.
 */
package com.tallevan.collage.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.tallevan.core.R
import kotlin.math.max
import kotlin.math.min

class TwoWaySwitcher
@JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr, defStyleRes), View.OnClickListener {

  private val controlMargin = resources.getDimension(R.dimen.eraser_lasso_switcher_controls_margin).toInt()
  private val leftControlLazy = lazy { ImageButton(context) }
  val leftControl get() = leftControlLazy.value
  private val rightControlLazy = lazy { ImageButton(context) }
  val rightControl get() = rightControlLazy.value
  private val selectorLazy = lazy { View(context) }
  private val controlSelector get() = selectorLazy.value
  private lateinit var callback: SwitchCallback
  private var selectorWidth = 0
  private var selectorLeft = 0
  private var controlSize = 0
  private var controlSpacing = 0
  private lateinit var activeControl: ImageButton

  init {
    background = ContextCompat.getDrawable(context, R.drawable.two_way_switcher_background)
    addView(leftControl)
    addView(rightControl)
    addView(controlSelector)
    controlSelector.background = ContextCompat.getDrawable(context, R.drawable.two_way_switcher_selector)
    rightControl.setOnClickListener(this)
    leftControl.setOnClickListener(this)
    // activeControl must hold a value before setActiveControl reads it; starting with the right
    // one leaves it dimmed and clickable while the left one is active.
    activeControl = rightControl
    setActiveControl(leftControl)
  }

  @JvmName("resolveControlSize") // View has a static resolveSize(int, int) of the same signature
  private fun resolveSize(size: Int, measureSpec: Int): Int {
    val specMode = View.MeasureSpec.getMode(measureSpec)
    val specSize = View.MeasureSpec.getSize(measureSpec)
    var resultSize = size
    when (specMode) {
      View.MeasureSpec.EXACTLY -> resultSize = specSize
      View.MeasureSpec.AT_MOST -> resultSize = min(size, specSize)
    }
    return resultSize
  }

  private fun animateToControl(button: ImageButton) {
    // The selector rests as a measuredHeight square and stretches to 1.5 times that; each stage
    // lasts 200 / 3, which in Long arithmetic is 66 ms.
    val initialSize = measuredHeight.toFloat()
    val finalSize = measuredHeight * 1.5f
    // Places the widened selector so it ends where the square one would over the right control:
    // height 100, right control at 140 and margin 10 give 140 - 50 - 10 = 80.
    val finalTranslation = rightControl.x - (finalSize - initialSize) - controlMargin
    val largeSelectorAnimator = ObjectAnimator.ofFloat(controlSelector, View.TRANSLATION_X, finalTranslation)
    val duration = 200L / 3
    largeSelectorAnimator.duration = duration
    largeSelectorAnimator.addUpdateListener {
      // x minus translationX is the layout left, so selectorLeft keeps the laid-out position while
      // the translation carries the motion.
      selectorLeft = (controlSelector.x - controlSelector.translationX).toInt()
    }
    val growSelectorAnimator =
      ValueAnimator.ofFloat(initialSize, finalSize).apply {
        this.duration = duration
        addUpdateListener {
          selectorWidth = (it.animatedValue as Float).toInt()
          requestLayout()
        }
      }
    val shrinkSelectorAnimator =
      ValueAnimator.ofFloat(finalSize, initialSize).apply {
        this.duration = duration
        addUpdateListener {
          selectorWidth = (it.animatedValue as Float).toInt()
          requestLayout()
        }
      }
    val onControlSelectedAnimator =
      AnimatorSet().apply {
        addListener(object : Animator.AnimatorListener {
          override fun onAnimationRepeat(animation: Animator) {}

          override fun onAnimationEnd(animation: Animator) {
            // The new control becomes active and is reported only after every stage has finished.
            setActiveControl(button)
            callback.onControlSelected(button)
          }

          override fun onAnimationCancel(animation: Animator) {}

          override fun onAnimationStart(animation: Animator) {}

        })
      }
    // Moving right, the selector grows, slides to the widened position, then shrinks while
    // settling under the right control; moving left, it grows while sliding, settles under the
    // left control, then shrinks.
    if (button == rightControl) {
      val updateSelectorLeftAnimator =
        ObjectAnimator.ofFloat(controlSelector, View.TRANSLATION_X, rightControl.x - controlMargin).apply {
          this.duration = duration
          this.addUpdateListener {
            selectorLeft = (controlSelector.x - controlSelector.translationX).toInt()
          }
        }
      val translateSelectorAnimatorSet = AnimatorSet().apply {
        playTogether(updateSelectorLeftAnimator, shrinkSelectorAnimator)
        this.duration = duration
      }
      onControlSelectedAnimator.playSequentially(growSelectorAnimator, largeSelectorAnimator, translateSelectorAnimatorSet)
    } else {
      val growAndTranslateSelectorAnimator = AnimatorSet().apply {
        playTogether(largeSelectorAnimator, growSelectorAnimator)
        this.duration = duration
      }
      val resetSelectorLeftAnimator =
        ObjectAnimator.ofFloat(controlSelector, View.TRANSLATION_X, leftControl.x - controlMargin).apply {
          this.duration = duration
          this.addUpdateListener {
            selectorLeft = (controlSelector.x - controlSelector.translationX).toInt()
          }
        }
      onControlSelectedAnimator.playSequentially(growAndTranslateSelectorAnimator, resetSelectorLeftAnimator, shrinkSelectorAnimator)
    }
    onControlSelectedAnimator.start()
  }

  private fun setActiveControl(control: ImageButton) {
    // The dimmed control stays clickable so it can be chosen, while the active one ignores clicks.
    activeControl.alpha = 0.3f
    activeControl.isClickable = true
    activeControl = control
    activeControl.alpha = 1f
    activeControl.isClickable = false
  }

  override fun onClick(view: View) {
    val control = when (view) {
      leftControl -> leftControl
      rightControl -> rightControl
      else -> return
    }
    animateToControl(control)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    leftControl.layout(
      paddingLeft + controlMargin, paddingTop + controlMargin,
      paddingLeft + controlMargin + controlSize,
      paddingTop + controlMargin + controlSize
    )
    rightControl.layout(
      paddingLeft + controlMargin, paddingTop + controlMargin,
      paddingLeft + controlMargin + controlSize,
      paddingTop + controlMargin + controlSize
    )
    // Both controls are first laid out at the same spot; setting x then shifts the right one by
    // controlSize + controlSpacing, so 80 + 20 puts it 100 pixels right of the left one.
    rightControl.x = (paddingLeft + controlSize + controlSpacing).toFloat() + controlMargin
    rightControl.y = paddingTop.toFloat() + controlMargin
    // The third argument is a right edge, so with selectorLeft 0 the selector spans measuredHeight
    // and widens to selectorWidth only while that is larger.
    controlSelector.layout(
      selectorLeft,
      0,
      if (measuredHeight > selectorWidth) measuredHeight else selectorWidth,
      measuredHeight
    )
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    measureChild(leftControl, widthMeasureSpec, heightMeasureSpec)
    measureChild(rightControl, widthMeasureSpec, heightMeasureSpec)
    val controlWidth = max(leftControl.measuredWidth, rightControl.measuredWidth)
    val controlHeight = max(leftControl.measuredHeight, rightControl.measuredHeight)
    controlSize = min(controlHeight, controlWidth)
    // Spacing is a quarter of the smaller control side: 80 by 80 controls with margin 10 and no
    // padding give 20 and a 200 by 100 switcher.
    controlSpacing = controlSize / 4
    val totalWidth = paddingLeft + paddingRight + controlWidth * 2 + controlSpacing + controlMargin * 2
    val totalHeight = paddingBottom + paddingTop + controlHeight + controlMargin * 2
    setMeasuredDimension(
      resolveSize(totalWidth, widthMeasureSpec),
      resolveSize(totalHeight, heightMeasureSpec)
    )
  }

  fun setCallback(callback: SwitchCallback) {
    this.callback = callback
  }

  fun setLeftControlIcon(drawable: Drawable) {
    // The drawable goes in as the button background; requestLayout makes onMeasure recompute the
    // sizes from the controls.
    leftControl.background = drawable
    requestLayout()
  }

  fun setRightControlIcon(drawable: Drawable) {
    rightControl.background = drawable
    requestLayout()
  }

  interface SwitchCallback {
    fun onControlSelected(control: ImageButton)
  }
}
