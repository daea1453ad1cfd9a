/*
 * Closeable whose obtain ignores its arguments and always returns one shared instance; close does
 * nothing, so closing it affects no other holder.
 */
package app.util.resource;

import java.io.Closeable;

public final class SharedCloseable implements Closeable {

    private SharedCloseable(boolean timeZone, CloseableState state) {
    }

    @Override
	public final void close() {
    }

	public static SharedCloseable obtain(boolean timeZone, CloseableOptions options) {
        return SHARED;
    }

    private static final SharedCloseable SHARED = new SharedCloseable(false, null);
}
