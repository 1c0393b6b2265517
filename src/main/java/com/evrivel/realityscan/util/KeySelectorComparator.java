package com.evrivel.realityscan.util;

import java.util.Comparator;

/**
 * Orders items by the key the selector returns. Keys must be Comparable or the cast throws.
 */
public final class KeySelectorComparator implements Comparator {
    public final w6.k0_2 selector;

    public KeySelectorComparator(w6.k0_2 keySelector) {
        this.selector = keySelector;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return wd.a_2.a((Comparable) this.selector.invoke(obj), (Comparable) this.selector.invoke(obj2));
    }
}
