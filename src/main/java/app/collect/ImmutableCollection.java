/*
 * Base for the read-only collections: every mutator throws UnsupportedOperationException, and
 * toArray is built on copyIntoArray. A subclass that exposes a backing array through
 * internalArray, internalArrayStart and internalArrayEnd lets toArray copy that range in one step
 * instead of filling element by element.
 */
package app.collect;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * A collection whose mutating methods are all unsupported.
 */
public abstract class ImmutableCollection extends AbstractCollection implements Serializable{
  /**
   * Shared zero-length array. toArray() passes it as the template, so an empty collection returns
   * this same instance.
   */
  public static final Object[] EMPTY_ARRAY = {};

  @Override
  public final boolean add(Object object) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean remove(Object object) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean removeAll(Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean retainAll(Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void clear() {
    throw new UnsupportedOperationException();
  }

  /**
   * Null means there is no backing array to copy from, and toArray then uses copyIntoArray. A
   * subclass returning non-null must also override both bound methods, because toArray calls them
   * only in that case and they throw here.
   */
  public Object[] internalArray() {
    return null;
  }

  public int internalArrayStart() {
    throw new UnsupportedOperationException();
  }

  public int internalArrayEnd() {
    throw new UnsupportedOperationException();
  }

  /**
   * Spliterators.spliterator on a collection also reports SIZED and SUBSIZED, taking the size from
   * size().
   */
  @Override
  public final Spliterator spliterator() {
    return Spliterators.spliterator(
        this, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED);
  }

  @Override
  public final Object[] toArray() {
    return toArray(EMPTY_ARRAY);
  }

  @Override
  public final Object[] toArray(Object[] other) {
    // Dereferences the argument so that a null array fails with NullPointerException before any
    // work.
    other.getClass();
    int size = size();
    // A template that is too short is replaced by a new array of the same runtime type. For
    // example, a String[0] template for 3 elements gives a String[3].
    if (other.length < size) {
      Object[] internal = internalArray();
      if (internal != null) {
        return Arrays.copyOfRange(
            internal, internalArrayStart(), internalArrayEnd(), other.getClass());
      }
      // Shrinking to length 0 first means the copy to size carries no old contents, only nulls of
      // the right type.
      if(other.length != 0) {
        other = Arrays.copyOf(other, 0);
      }
      other = Arrays.copyOf(other, size);
    } else if(other.length > size) {
      other[size] = null;
    }
    copyIntoArray(other);
    return other;
  }

  /**
   * Writes the elements into dst starting at index 0 and returns how many were written. dst must
   * hold at least size() slots.
   */
  public abstract int copyIntoArray(Object[] dst);
}
