/*
 * Supplies the Random that the RandomThreadLocal yields from get(), checked not null before it is
 * returned.
 */
package app.util.random;

import kotlin.jvm.internal.Intrinsics;
import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomBase {

  @Override
  public Random getRandom() {
    Object random = this.threadLocal.get();
    Intrinsics.checkNotNullExpressionValue(random, "get(...)");
    return (Random)random;
  }

  private final RandomThreadLocal threadLocal = new RandomThreadLocal();
}
