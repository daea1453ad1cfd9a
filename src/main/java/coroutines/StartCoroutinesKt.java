/*
 * Starts suspending blocks, with or without a receiver. Each method creates an unintercepted
 * coroutine that reports to the given completion continuation. It then lets the context's
 * interceptor wrap that coroutine and resumes it with Unit so the block begins running.
 */
package coroutines;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class StartCoroutinesKt {

	public static final void startCoroutine(Function1 block, Continuation continuation) {
		Intrinsics.checkNotNullParameter(block, "<this>");
		Intrinsics.checkNotNullParameter(continuation, "completion");
		// Interception comes before the first resume, so even the block's first step runs under
		// the interceptor from the completion's context.
		Continuation coroutine = IntrinsicsKt.intercepted(
			IntrinsicsKt.createCoroutineUnintercepted(block, continuation));
		// The block only starts on this resume with a successful Unit result; creating the
		// coroutine alone runs nothing.
		coroutine.resumeWith(Result.of(Unit.INSTANCE));
	}

	/**
	 * Same as startCoroutine, but the block runs with receiver as its receiver.
	 */
	public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation continuation) {
		Intrinsics.checkNotNullParameter(block, "<this>");
		Intrinsics.checkNotNullParameter(continuation, "completion");
		Continuation coroutine = IntrinsicsKt.intercepted(
			IntrinsicsKt.createCoroutineUnintercepted(block, receiver, continuation));
		coroutine.resumeWith(Result.of(Unit.INSTANCE));
	}

}
