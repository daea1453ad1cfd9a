/*
 * Pairs a content view with a mutable chosen flag that the adapter and the row holders read and
 * flip.
 */
package app.content;

import com.tallevan.core.view.ListenerFrameLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContentItem {
    private final ListenerFrameLayout view;
    private boolean chosen;

    public ContentItem(ListenerFrameLayout contentView, boolean chosen) {
        this.view = contentView;
        this.chosen = chosen;
    }

    public final ListenerFrameLayout getView() {
        return this.view;
    }

    public final boolean isChosen() {
        return this.chosen;
    }

    public final void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public ContentItem(ListenerFrameLayout contentView, boolean chosen, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of mask replaces the chosen argument with false; for example, mask 2 with chosen
        // true gives false.
        this(contentView,(mask & 2) != 0 ? false : chosen);
    }
}
