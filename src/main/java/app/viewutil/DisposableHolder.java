package app.viewutil;

import java.util.ArrayList;

import s3.l_2;

/**
 * Lives in a view tag and is created by ViewDisposal on first visit.
 */
final class DisposableHolder {
    private final java.util.ArrayList items = new ArrayList<>();

    public DisposableHolder() {}

    public final void dispose() {
        int lastIndex = l_2.l(items);
        if (-1 < lastIndex) {
            android.support.v4.media.session.b_2.a(this.items.get(lastIndex));
            throw null;
        }
    }
}
