package app.image;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BlankLineFilter extends Lambda implements Function1 {

   public static final BlankLineFilter instance = new BlankLineFilter();

   BlankLineFilter() {
      super(1);
   }

   public final Boolean isBlankLine(String line) {
      // Only zero-length lines count as blank, so a line of spaces passes the filter.
      return line.length() == 0;
   }

   @Override
   public Object invoke(Object line) {
      return isBlankLine((String) line);
   }
}
