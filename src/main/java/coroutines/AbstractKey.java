/*
 * Provides a key that stands for a subtype of a base key. It keeps the topmost key of the base
 * chain and a cast function, so lookups match either this key or that top key, and a found element
 * is narrowed by the cast.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey implements CoroutineContext.Key {

  private final Function1 safeCast;
  private final CoroutineContext.Key topKey;

  public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
    Intrinsics.checkNotNullParameter(baseKey, "baseKey");
    Intrinsics.checkNotNullParameter(safeCast, "safeCast");
    this.safeCast = safeCast;
    // Taking a base AbstractKey's own topKey flattens chains: if C's base is B and B's base is A,
    // C.topKey is A.
    this.topKey = (baseKey instanceof AbstractKey) ? ((AbstractKey) baseKey).topKey : baseKey;
  }

  public final boolean matchesKey(CoroutineContext.Key key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return key == this || topKey == key;
  }

  public final CoroutineContext.Element castElement(CoroutineContext.Element element) {
    Intrinsics.checkNotNullParameter(element, "element");
    return (CoroutineContext.Element) safeCast.invoke(element);
  }

}
