/*
 * Calls dispose on a DisposableHolder kept in each view's tag, over a whole view tree or only a
 * group's direct children, and attaches a new empty holder to any view that lacks one. A second
 * tag key stores the Boolean set by setDisposedFlag.
 */
package app.viewutil;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

public abstract class ViewDisposal {
    private static final int holderTagKey = DisposalIds.secondTagId;
    private static final int flagTagKey = DisposalIds.firstTagId;

    public static final void disposeViewTree(View view) {
        // getAllViews yields the given view itself and all its descendants.
        for (Iterator iterator = ViewKt.getAllViews(view).iterator(); iterator.hasNext();) {
            final View childView = (View) iterator.next();
            final DisposableHolder holder = getOrCreateHolder(childView);
            holder.dispose();
        }
    }

    public static final void disposeGroupChildren(ViewGroup viewGroup) {
        for (Iterator iterator = ViewGroupKt.getChildren(viewGroup).iterator(); iterator.hasNext();) {
            final View childView = (View) iterator.next();
            final DisposableHolder holder = getOrCreateHolder(childView);
            holder.dispose();
        }
    }

    private static final DisposableHolder getOrCreateHolder(View view) {
        int key = holderTagKey;
        DisposableHolder existing = (DisposableHolder) view.getTag(key);
        // A new holder is stored right away, so later passes over the same view reuse it; a tag of
        // another type under this key makes the cast throw.
        if (existing == null) {
            existing = new DisposableHolder();
            view.setTag(key, existing);
        }
        return existing;
    }

    public static final void setDisposedFlag(View view, boolean disposed) {
        view.setTag(flagTagKey, Boolean.valueOf(disposed));
    }
}
