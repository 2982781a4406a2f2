/*
 * One Comparator class serves two orderings, chosen by comparisonKind and delegated to static
 * DictionaryStore methods.
 */
package com.jalvivel.basicinput;

import java.util.Comparator;

/** Orders dictionary entries; the kind selects plain string ordering or pack ordering. */
public final class DictionaryOrderComparator implements Comparator {
    public final int comparisonKind;

    public DictionaryOrderComparator(int comparisonKind) {
        this.comparisonKind = comparisonKind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Kind 0 casts both elements to String, and every other kind casts them to
        // DictionaryPackInfo, so sorting the wrong element type throws ClassCastException.
        switch (comparisonKind) {
            case 0:
                return DictionaryStore.compareNames((String) first, (String) second);
            default:
                return DictionaryStore.compareByVersionDesc(
                        (DictionaryPackInfo) first,
                        (DictionaryPackInfo) second);
        }
    }
}
