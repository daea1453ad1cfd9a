package app.enums;

import F3.k_2;

public abstract class EnumEntriesKt {

    /**
     * Wraps the given array without copying; the list reads through to it.
     */
    public static final EnumEntries enumEntries(Enum[] entries) {
        k_2.g(entries, "entries");
        return new EnumEntryList(entries);
    }
}
