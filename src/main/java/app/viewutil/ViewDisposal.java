package app.viewutil;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.Z_2;
import androidx.core.view.a0_2;

import java.util.Iterator;

/**
 * Keeps one DisposableHolder per view in a view tag.
 */
public abstract class ViewDisposal {
    private static final int holderTagKey = DisposalIds.secondTagId;
    private static final int flagTagKey = DisposalIds.firstTagId;

    /**
     * Any visited view without a holder gets a new one before dispose runs, so every visit leaves
     * a holder behind.
     */
    public static final void disposeViewTree(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        for (Iterator iterator = a0_2.c(view).iterator(); iterator.hasNext();) {
            final View childView = (View) iterator.next();
            final DisposableHolder holder = getOrCreateHolder(childView);
            holder.dispose();
        }
    }

    public static final void disposeGroupChildren(ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "<this>");
        for (Iterator iterator = Z_2.a(viewGroup).iterator(); iterator.hasNext();) {
            final View childView = (View) iterator.next();
            final DisposableHolder holder = getOrCreateHolder(childView);
            holder.dispose();
        }
    }

    /**
     * Keys are resource ids because View.setTag(int, Object) rejects other keys.
     */
    private static final DisposableHolder getOrCreateHolder(View view) {
        int key = holderTagKey;
        DisposableHolder existing = (DisposableHolder) view.getTag(key);
        if (existing == null) {
            existing = new DisposableHolder();
            view.setTag(key, existing);
        }
        return existing;
    }

    /**
     * Uses a different tag key from the holder, so the two values never overwrite each other.
     */
    public static final void setDisposedFlag(View view, boolean disposed) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(flagTagKey, Boolean.valueOf(disposed));
    }
}
