/*
 * Wraps an array of ByteString segments, together with a parallel int directory, as a read-only
 * random-access list.
 */
package stream;

import java.util.RandomAccess;

public final class ByteStringList extends kotlin.collections.f implements RandomAccess {
    public static final int NONE;
    public final ByteString[] segments;
    public final int[] directory;

    static {
        NONE = 0;
    }

    public ByteStringList(ByteString[] segments, int[] directory) {
        super(0);
        this.segments = segments;
        this.directory = directory;
    }

    /**
     * The list size is the number of segments; the directory length plays no part in it.
     */
    @Override
    public int b() {
        return this.segments.length;
    }

    @Override
    public boolean contains(Object element) {
        // Non-ByteString arguments return false here, and -1 in indexOf and lastIndexOf, before
        // any inherited search runs.
        if (!(element instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) element);
    }

    @Override
    public Object get(int index) {
        // The index is not checked here, so an out-of-range value throws from the array access.
        return this.segments[index];
    }

    @Override
    public int indexOf(Object element) {
        if (!(element instanceof ByteString)) {
            return -1;
        }
        return super.indexOf((ByteString) element);
    }

    @Override
    public int lastIndexOf(Object element) {
        if (!(element instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) element);
    }
}
