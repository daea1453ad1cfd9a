/*
 * Defines a singleton coroutine context holding no elements. Adding a context returns that
 * context, folding returns the initial value untouched, removing a key returns this same object,
 * and every lookup returns null.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

/**
 * Kept private so that other code uses INSTANCE instead of building new empty contexts.
 */
private EmptyCoroutineContext() {
	}

@Override
public CoroutineContext plus(CoroutineContext context) {
	Intrinsics.checkNotNullParameter(context, "context");
	return context;
	}

@Override
public Object fold(Object initial, Function2 operation) {
	Intrinsics.checkNotNullParameter(operation, "operation");
	return initial;
	}

@Override
public CoroutineContext minusKey(CoroutineContext.Key key) {
	Intrinsics.checkNotNullParameter(key, "key");
	return this;
	}

@Override
public CoroutineContext.Element get(CoroutineContext.Key key) {
	Intrinsics.checkNotNullParameter(key, "key");
	return null;
	}

/**
 * Every call returns 0; equals is inherited, so equality is by identity.
 */
public int hashCode() {
	return 0;
	}

public String toString() {
	return "EmptyCoroutineContext";
	}
}
