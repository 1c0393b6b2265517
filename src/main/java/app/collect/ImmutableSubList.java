/*
 * A window of length elements starting at offset inside a parent ImmutableList. Reads, array
 * bounds and nested sub-lists are all translated into the parent's index space, so nesting never
 * stacks windows.
 */
package app.collect;

import com.google.android.gms.internal.mlkit_vision_face_bundled.dd_2;

public final class ImmutableSubList extends ImmutableList {
    public final ImmutableList list;
    public final transient int length;
    public final transient int offset;

    /**
     * The to parameter is stored as the length, not an end index, matching how
     * ImmutableList.subList calls this.
     */
    public ImmutableSubList(ImmutableList list, int from, int to) {
        super();
        this.list = list;
        this.offset = from;
        this.length = to;
    }

    @Override
    public final Object[] internalArray() {
        return list.internalArray();
    }

    @Override
    public final int internalArrayStart() {
        return list.internalArrayStart() + offset;
    }

    /**
     * Both bounds start from the parent's internalArrayStart, so toArray copies only this window's
     * slice of the shared array.
     */
    @Override
    public final int internalArrayEnd() {
        return list.internalArrayStart() + offset + length;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against this window's length before it is shifted. With offset 2,
        // get(0) reads parent.get(2).
        dd_2.a(index, length);
        return this.list.get(index + this.offset);
    }

    @Override
    public final ImmutableList subList(int from, int to) {
        // A window with offset 2 turns subList(1, 3) into parent.subList(3, 5), which keeps one
        // level over the parent.
        dd_2.c(from, to, this.length);
        return this.list.subList(from + this.offset, to + this.offset);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
