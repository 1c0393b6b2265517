/*
 * The basic array-backed immutable list, holding size elements in the first slots of array. It
 * exposes that array to toArray through the internal-array hooks.
 */
package app.collect;

import com.google.android.gms.internal.mlkit_vision_face_bundled.dd_2;

import java.util.Objects;

public final class RegularImmutableList extends ImmutableList {
    //静态单例对象，空也是实物.
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);

    /**
     * It can be smaller than array.length, and slots at or beyond size are ignored.
     */
    public final transient int size;

    public final transient Object[] array;

    /**
     * The list keeps the given array itself, so the caller must not change it afterwards.
     */
    public RegularImmutableList(int size, Object[] array) {
        this.array = array;
        this.size = size;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against size, not array.length. A null slot then throws
        // NullPointerException.
        dd_2.a(index, this.size);
        Object obj = this.array[index];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override // app.collect.ImmutableCollection
    public final int internalArrayEnd() {
        return this.size;
    }

    @Override // app.collect.ImmutableCollection
    public final int internalArrayStart() {
        return 0;
    }

    /**
     * With start 0 and end size, toArray copies straight from this array.
     */
    @Override // app.collect.ImmutableCollection
    public final Object[] internalArray() {
        return this.array;
    }

    /**
     * A single System.arraycopy of the first size slots. dst must have room for size slots, or
     * arraycopy throws.
     */
    @Override // app.collect.ImmutableList, app.collect.ImmutableCollection
    public final int copyIntoArray(Object[] dst) {
        Object[] objArr = this.array;
        int i = this.size;
        System.arraycopy(objArr, 0, dst, 0, i);
        return i;
    }
}
