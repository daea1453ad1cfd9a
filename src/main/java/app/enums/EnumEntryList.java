package app.enums;

import F3.k_2;

import java.io.Serializable;

import s3.b_2;
import s3.f_2;

/**
 * Read-only list view over the array passed in; it is not copied, so later changes to the array
 * show through.
 */
final class EnumEntryList extends b_2 implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntryList(Enum[] entries) {
        k_2.g(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        return containsElement((Enum) obj);
    }

    @Override
    public int e() {
        return this.entries.length;
    }

    /**
     * Only the slot at the element's ordinal is checked, and it must hold the very same instance,
     * so no scan of the array takes place.
     */
    public boolean containsElement(Enum element) {
        k_2.g(element, "element");
        return ((Enum) f_2.s(this.entries, element.ordinal())) == element;
    }

    @Override
    public Enum get(int i) {
        b_2.l.b(i, this.entries.length);
        return this.entries[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return indexOfElement((Enum) obj);
    }

    public int indexOfElement(Enum element) {
        k_2.g(element, "element");
        int ordinal = element.ordinal();
        return ((Enum) f_2.s(this.entries, ordinal)) != element ? -1 : ordinal;
    }

    /**
     * Each constant sits at a single ordinal, so the last index always equals the first.
     */
    public int lastIndexOfElement(Enum element) {
        k_2.g(element, "element");
        return indexOf(element);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return lastIndexOfElement((Enum) obj);
    }
}
