package app.util.random;

import F3.Intrinsics;
import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomBase {

  @Override
  public Random getRandom() {
    // Throws if threadLocal yields null for the calling thread.
    Object random = this.threadLocal.get();
    Intrinsics.checkNotNullExpressionValue(random, "get(...)");
    return (Random)random;
  }

  private final RandomThreadLocal threadLocal = new RandomThreadLocal();
}
