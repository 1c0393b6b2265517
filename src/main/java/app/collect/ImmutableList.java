/*
 * Builds the full read-only List on two primitives, get(int) and size(), that subclasses provide.
 * Searching, equality, hashing, iteration and sub-lists all loop over indices through get, so the
 * elements are expected to be non-null. Iterators are ImmutableListItr cursors over this list.
 * Sub-lists are ImmutableSubList windows, or this list itself, or the shared empty list.
 */
package app.collect;

import com.google.android.gms.internal.mlkit_vision_face_bundled.dd_2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Shared iterator for every empty list. It can never move, since both hasNext and hasPrevious
     * stay false at position 0.
     */
    public static final ImmutableListItr EMPTY_ITR = new ImmutableListItr(RegularImmutableList.EMPTY, 0);

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Fallback copy through get. RegularImmutableList replaces it with a single array copy.
     */
    @Override
    public int copyIntoArray(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    @Override
    public final boolean contains(Object object) {
        // Because indexOf returns -1 for null, contains(null) is always false.
        return indexOf(object) >= 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof List) {
            List other = (List) object;
            int size = size();
            if (size == other.size()) {
                // With a random-access other list, elements are compared by index. Identical
                // references count as equal before equals is tried.
                if (other instanceof RandomAccess) {
                    for (int i = 0; i < size; i++) {
                        Object a2 = get(i);
                        Object b = other.get(i);
                        if (a2 != b) {
                            if (a2 == null || !a2.equals(b)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
                // Otherwise both lists are walked in step. Ending with !it2.hasNext() means any
                // extra elements in other make the lists unequal.
                ImmutableListItr it = listIterator(0);
                Iterator it2 = other.iterator();
                while (it.hasNext()) {
                    if (!it2.hasNext()) {
                        return false;
                    }
                    Object a3 = it.next();
                    Object b2 = it2.next();
                    if (a3 != b2 && (a3 == null || !a3.equals(b2))) {
                        return false;
                    }
                }
                return !it2.hasNext();
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int size = size();
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            // Follows the List.hashCode formula: for elements x and y, the result is (31 +
            // x.hashCode()) * 31 + y.hashCode(), and overflow wraps.
            hashCode = (hashCode * 31) + get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        dd_2.c(fromIndex, toIndex, size());
        // toIndex is exclusive, so subList(2, 5) on a list of 10 has length 3.
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return RegularImmutableList.EMPTY;
        }
        // The third argument is a length, not an end index. subList(2, 5) creates a window with
        // offset 2 and length 3.
        return new ImmutableSubList(this, fromIndex, length);
    }

    @Override
    public final int indexOf(Object o) {
        // A null argument returns -1 without scanning.
        if (o == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ImmutableListItr listIterator(int index) {
        dd_2.b(index, size());
        // Every empty list shares EMPTY_ITR instead of allocating a cursor.
        if (isEmpty()) {
            return EMPTY_ITR;
        }
        return new ImmutableListItr(this, index);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
