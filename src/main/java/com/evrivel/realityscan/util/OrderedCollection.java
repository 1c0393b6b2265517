/*
 * Holds two public containers, an insertion-ordered map and a list; iteration yields only the
 * list's elements, and nothing here keeps the two in step.
 */
package com.evrivel.realityscan.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class OrderedCollection<K, V> implements Iterable<V> {
    public final LinkedHashMap<K, V> entries = new LinkedHashMap<>();
    public final ArrayList<V> elements = new ArrayList<>();

    @Override
    public final Iterator<V> iterator() {
        return this.elements.iterator();
    }
}
