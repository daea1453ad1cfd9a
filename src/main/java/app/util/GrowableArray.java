/*
 * A slot array that grows on demand: a read past the end gives null, and a write past the end
 * replaces the backing array with a larger copy.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.ranges.RangesKt;

public final class GrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int initialCapacity) {
        this.array = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int i) {
        AtomicReferenceArray<Object> current = this.array;
        // A negative index still reaches AtomicReferenceArray.get, which throws.
        if (i < current.length()) {
            return current.get(i);
        }
        return null;
    }

    public final void set(int i, Object obj) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (i < length) {
            current.set(i, obj);
            return;
        }
        // Grow to at least twice the current length, copy the old slots, then publish the new array.
        AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(RangesKt.coerceAtLeast(i + 1, length * 2));
        for (int k = 0; k < length; k++) {
            grown.set(k, current.get(k));
        }
        grown.set(i, obj);
        this.array = grown;
    }
}
