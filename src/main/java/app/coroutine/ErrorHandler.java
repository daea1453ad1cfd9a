/*
 * Coroutine exception handler whose handleException does nothing, so failures delivered to it are
 * dropped.
 */
package app.coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   private volatile Object _preHandler = this;

   public ErrorHandler() {
      // Registers under CoroutineExceptionHandler.Key so a coroutine context finds it as its
      // handler.
      super(CoroutineExceptionHandler.Key);

   }

   @Override
   public void handleException(CoroutineContext context, Throwable error) {
      // Exceptions are ignored.
   }

}
