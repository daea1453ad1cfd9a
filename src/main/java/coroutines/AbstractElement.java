/*
 * Serves as a base for coroutine context elements. It stores the element's key and hands plus,
 * fold, minusKey and get to the library's default Element implementations, so a subclass only has
 * to pass its key to the constructor.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElement implements CoroutineContext.Element {

  private final CoroutineContext.Key key;

  public AbstractElement(CoroutineContext.Key key) {
    // A null key fails here at construction, not later when the context looks the element up.
    Intrinsics.checkNotNullParameter(key, "key");
    this.key = key;
  }

  @Override
  public CoroutineContext plus(CoroutineContext context) {
    return CoroutineContext.Element.DefaultImpls.plus(this, context);
  }

  @Override
  public Object fold(Object initial, Function2 operation) {
    return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
  }

  @Override
  public CoroutineContext minusKey(CoroutineContext.Key key) {
    return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
  }

  @Override
  public CoroutineContext.Element get(CoroutineContext.Key key) {
    return CoroutineContext.Element.DefaultImpls.get(this, key);
  }

  @Override
  public CoroutineContext.Key getKey() {
    return key;
  }

}
