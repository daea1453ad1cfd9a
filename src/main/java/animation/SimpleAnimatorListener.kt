package animation

import android.animation.Animator

/**
 * An Animator.AnimatorListener whose callbacks do nothing, so subclasses override only the ones
 * they need.
 */
open class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
