/*
 * A one-argument Kotlin function object that returns true for an empty or blank line; FontRegistry
 * uses it to drop such lines.
 */
package app.image;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BlankLineFilter extends Lambda implements Function1 {

   public static final BlankLineFilter instance = new BlankLineFilter();

   BlankLineFilter() {
      super(1);
   }

   /**
    * trim strips every char up to U+0020, so tabs count as blank too.
    */
   public final Boolean isBlankLine(String line) {
      // A line of only spaces counts as blank too.
      return line.trim().length() == 0;
   }

   @Override
   public Object invoke(Object line) {
      return isBlankLine((String) line);
   }
}
