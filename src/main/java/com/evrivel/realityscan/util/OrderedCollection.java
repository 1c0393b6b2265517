package com.evrivel.realityscan.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Iteration goes over elements only. The entries map never affects order or content.
 */
public final class OrderedCollection implements Iterable, je.a_2 {
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final ArrayList elements = new ArrayList<>();

    @Override
    public final Iterator iterator() {
        return this.elements.iterator();
    }
}
