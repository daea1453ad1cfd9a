/*
 * Shared easing curves and plain interpolation math. lerp blends two values by a fraction,
 * lerpRange confines that blend to a window of progress, and lerpInt rounds the blended step for
 * integers.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class Interpolators {

   public static final TimeInterpolator LINEAR = new LinearInterpolator();
   public static final TimeInterpolator EASE_IN = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
   public static final TimeInterpolator EASE_OUT = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
   public static final TimeInterpolator EASE_IN_OUT = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
   public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

   public static float lerp(float a, float b, float t) {
      return a + t * (b - a);
   }

   /**
    * Clamps outside [c, d]. For example, a=0, b=10, c=0.5, d=1, t=0.75 gives lerp(0, 10, 0.5) = 5.
    * When c equals d, every t hits one of the two clamps, so the division is never reached.
    */
   public static float lerpRange(float a, float b, float c, float d, float t) {
      if (t <= c) {
         return a;
      } else if (t >= d) {
         return b;
      }
      return lerp(a, b, (t - c) / (d - c));
   }

   /**
    * Only the step is rounded. For example, a=0, b=3, t=0.5 gives 0 + round(1.5) = 2.
    */
   public static int lerpInt(int a, int b, float t) {
      return a + Math.round(t * (b - a));
   }
}
