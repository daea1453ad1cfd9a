/*
 * Hands a value to a stored continuation, wrapped by ResultWrapper, in one of two ways.
 * dispatchValue resumes it through the continuation's interceptor. writeValue resumes it directly
 * on the calling thread.
 */
package app.util;

import app.coroutine.BaseSink;
import app.coroutine.ResultWrapper;
import app.stackframe.StackFrame;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class ValueBridge extends BaseSink implements StackFrame {
    public final Continuation target;

    public ValueBridge(CoroutineContext coroutineContext, Continuation continuation) {
        super(coroutineContext, true, true);
        this.target = continuation;
    }

    @Override
    protected final boolean isSynchronous() {
        return true;
    }

    @Override
    public final StackFrame getTargetSink() {
        Continuation continuation = this.target;
        // Returns the target only when it is itself a StackFrame; otherwise it returns null.
        if (continuation instanceof StackFrame) {
            return (StackFrame) continuation;
        }
        return null;
    }

    @Override
    protected void dispatchValue(Object obj) {
        // intercepted() lets the context's ContinuationInterceptor, such as a dispatcher, resume
        // the target.
        Launcher.resumeCancellable(IntrinsicsKt.intercepted(this.target), ResultWrapper.wrap(obj, this.target), null, 2, null);
    }

    @Override
    protected void writeValue(Object obj) {
        this.target.resumeWith(ResultWrapper.wrap(obj, this.target));
    }
}
