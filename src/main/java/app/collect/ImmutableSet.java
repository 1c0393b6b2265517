/*
 * Base for the read-only sets, supplying equality and hashing by the Set contract on top of size,
 * contains and iteration. asListCache gives subclasses a place to keep a list view they build
 * once.
 */
package app.collect;

import java.util.Iterator;
import java.util.Set;

public abstract class ImmutableSet extends ImmutableCollection implements Set {
    /**
     * Filled lazily by subclasses such as RegularImmutableMap. Being transient, it is not
     * serialized.
     */
    public transient ImmutableList asListCache;

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        Set set = (Set) object;
        try {
            // Equal sizes plus containsAll is enough for set equality, because set elements are
            // distinct.
            if (size() != set.size() || !containsAll(set)) {
                return false;
            }
            return true;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Sums the element hashes, with null counting as 0, so iteration order does not matter.
     * Overflow wraps.
     */
    @Override
    public final int hashCode() {
        Iterator it = iterator();
        int hashCode = 0;
        while (it.hasNext()) {
            Object next = it.next();
            hashCode += next != null ? next.hashCode() : 0;
        }
        return hashCode;
    }
}
