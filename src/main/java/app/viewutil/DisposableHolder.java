/*
 * Per-view holder of a list whose dispose acts on its last element; with an empty list dispose
 * does nothing.
 */
package app.viewutil;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

final class DisposableHolder {
    private final ArrayList items = new ArrayList<>();

    public DisposableHolder() {}

    public final void dispose() {
        int lastIndex = CollectionsKt.getLastIndex(items);
        if (-1 < lastIndex) {
            android.support.v4.media.session.b_2.a(this.items.get(lastIndex));
            throw null;
        }
    }
}
