package coroutines;

import functions.CoroutineBlock2;
import functions.Function1Ref;

import intrinsics.CoroutineSingletons;

import lang.Result;
import lang.UnitValue;

import kotlin.jvm.internal.Intrinsics;

public abstract class StartCoroutinesKt {

	/**
	 * Creates the coroutine and starts its body at once; the final result goes to completion.
	 */
	public static final void startCoroutine(Function1Ref function1Ref, Continuation continuation) {
		Intrinsics.checkNotNullParameter(function1Ref, "<this>");
		Intrinsics.checkNotNullParameter(continuation, "completion");
		// Interception is applied before the first resume, so even the start goes through whatever
		// the context's interception does.
		Continuation createCoroutineUnintercepted = CoroutineSingletons.intercepted(
			CoroutineSingletons.createCoroutineUnintercepted(function1Ref, continuation));
		Result.Companion companion = Result.Companion;
		// Resuming with the unit value begins the body.
		createCoroutineUnintercepted.resumeWith(Result.of(UnitValue.INSTANCE));
	}

	/**
	 * Same as startCoroutine, but obj is handed to the block as its receiver.
	 */
	public static final void startCoroutineWithReceiver(CoroutineBlock2 coroutineBlock2, Object obj, Continuation continuation) {
		Intrinsics.checkNotNullParameter(coroutineBlock2, "<this>");
		Intrinsics.checkNotNullParameter(continuation, "completion");
		Continuation createCoroutineUnintercepted = CoroutineSingletons.intercepted(
			CoroutineSingletons.createCoroutineUnintercepted(coroutineBlock2, obj, continuation));
		Result.Companion companion = Result.Companion;
		createCoroutineUnintercepted.resumeWith(Result.of(UnitValue.INSTANCE));
	}

}
