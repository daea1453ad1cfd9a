/*
 * Abstract base combining e0_2 and B_2, created only through its marker-taking constructor.
 */
package app.coroutine;

import kotlin.jvm.internal.DefaultConstructorMarker;

import O3.B_2;
import O3.e0_2;

public abstract class ContinuationBase extends e0_2 implements B_2 {
   private ContinuationBase() {

   }

   public ContinuationBase(DefaultConstructorMarker defaultConstructorMarker) {
      this();
   }
}
