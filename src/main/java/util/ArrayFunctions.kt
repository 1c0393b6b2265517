package util

import kotlin.collections.h_2

/**
 * Converts elements from an array slice into a bracketed, comma-separated string.
 *
 * @param ts The array of elements to be converted.
 * @param fromIndex The inclusive starting index of the slice.
 * @param size The number of elements to include in the slice.
 * @param thisCollection The collection itself, used to replace instances with "(this Collection)".
 * @return A string representation of the elements in the specified slice.
 */
@PublishedApi
internal fun collectionToArrayString(ts: Array<out Any?>, fromIndex: Int, size: Int, thisCollection: h_2<*>): String = buildString(3 * size + 2) {
	// The capacity 3 * size + 2 is only an initial estimate. For size 4 it reserves 14 chars, and
	// the builder grows past that.
	append("[")
	for (i in 0 until size) {
		if (i > 0) append(", ")
		val element = ts[fromIndex + i]
		// The identity check stops endless recursion when a collection contains itself.
		if (element === thisCollection) append("(this Collection)")
		else append(element)
	}
	append("]")
}

/**
 * Sets null to each element in the given array from the start index (inclusive) up to the end index (exclusive).
 *
 * @param fromIndex The start index (inclusive).
 * @param toIndex The end index (exclusive).
 */
@Suppress("UNCHECKED_CAST")
internal fun <E> Array<E>.fillWithNulls(fromIndex: Int, toIndex: Int) {
	// The caller must keep both indices within bounds. When fromIndex >= toIndex, nothing changes.
	for (i in fromIndex until toIndex) {
		(this as Array<Any?>)[i] = null
	}
}
