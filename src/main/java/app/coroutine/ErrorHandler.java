package app.coroutine;

import coroutines.AbstractCoroutineContextElement;
import coroutines.CoroutineContext;

import O3.CoroutineExceptionHandler;

public final class ErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   private volatile Object _preHandler = this;

   public ErrorHandler() {
      super(CoroutineExceptionHandler.Key);

   }

   @Override
   public void handleException(CoroutineContext context, Throwable error) {
      // Exceptions are ignored.
   }

}
