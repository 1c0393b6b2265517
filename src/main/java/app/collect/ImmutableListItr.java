/*
 * A read-only bidirectional cursor over an ImmutableList. It stores a position between elements,
 * from 0 to the size captured at construction, and reads elements through the list's get. next
 * reads and then advances; previous steps back and then reads. add and set throw.
 */
package app.collect;

import com.google.android.gms.internal.mlkit_vision_face_bundled.dd_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.s_2;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListItr extends s_2 implements ListIterator {
    /**
     * Captured once, so the cursor's bounds never re-query the list.
     */
    public final int size;

    public final ImmutableList list;

    /**
     * Index of the element next() will return. Valid values run from 0 to size.
     */
    public int position;

    /**
     * The start index is passed to dd_2.b together with the size before any field is set.
     */
    public ImmutableListItr(ImmutableList list, int start) {
        super(2);
        int size = list.size();
        dd_2.b(start, size);
        this.size = size;
        this.position = start;
        this.list = list;
    }

    public final Object get(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final void add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override // java.util.ListIterator
    public final Object next() {
        // With size 3 and position 0, three next calls return get(0), get(1) and get(2). The
        // fourth throws NoSuchElementException.
        if (hasNext()) {
            return get(this.position++);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.position;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        // From position 3, previous returns get(2) and leaves the position at 2, so alternating
        // next and previous returns the same element.
        if (hasPrevious()) {
            return get(--this.position);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Returns -1 at the start of the list.
        return this.position - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object o) {
        throw new UnsupportedOperationException();
    }
}
