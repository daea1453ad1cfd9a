/*
 * Wraps androidx SimplePool so that acquire and release each run under one private lock, letting
 * several threads share the pool; acquire still returns null when the pool is empty.
 */
package app.pool;

import androidx.core.util.Pools.SimplePool;

public class SynchronizedPool extends SimplePool {

    private final Object lock = new Object();

    public SynchronizedPool(int i) {
        super(i);
    }

    @Override
    public boolean release(Object obj) {
        boolean release;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(obj, "instance");
        synchronized (this.lock) {
            release = super.release(obj);
        }
        return release;
    }

    @Override
    public Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }
}
