/*
 * A set view of a map's keys. Iteration and copying come from keyList, size comes from map.size,
 * and membership is a lookup in map.
 */
package app.collect;

import java.util.Iterator;

public final class KeySet extends ImmutableSet {
    public final transient ImmutableMap map;

    public final transient ImmutableMapKeyList keyList;

    public KeySet(ImmutableMap map2, ImmutableMapKeyList keyList2) {
        this.map = map2;
        this.keyList = keyList2;
    }

    @Override // app.collect.ImmutableCollection
    public final int copyIntoArray(Object[] dst) {
        return this.keyList.copyIntoArray(dst);
    }

    /**
     * A key counts as present only if map.get returns a non-null value for it.
     */
    @Override
    public final boolean contains(Object target) {
        return this.map.get(target) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.keyList.listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.size;
    }
}
