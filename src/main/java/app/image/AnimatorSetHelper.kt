/*
 * Sets the same float values on every child animation of an AnimatorSet; each child must be an
 * ObjectAnimator, or the cast throws.
 */
package app.image

import android.animation.AnimatorSet
import android.animation.ObjectAnimator

object AnimatorSetHelper {
    fun setChildFloatValues(animatorSet: AnimatorSet, vararg values: Float) {
        for (childAnimation in animatorSet.childAnimations) {
            (childAnimation as ObjectAnimator).setFloatValues(*values)
        }
    }
}
