/*
 * A zero-argument Kotlin function that returns the first typeface in FontRegistry. FontRegistry
 * runs it lazily; if no fonts are loaded, index 0 throws ArrayIndexOutOfBoundsException.
 */
package app.image;

import android.graphics.Typeface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultTypefaceProvider extends Lambda implements Function0 {

   public static final DefaultTypefaceProvider instance = new DefaultTypefaceProvider();

   DefaultTypefaceProvider() {
      super(0);
   }

   @Override
   public final Typeface invoke() {
      return FontRegistry.instance.getTypefaces()[0];
   }
}
