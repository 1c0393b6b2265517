/*
 * The entry set of an ImmutableMap, read from a flat array that alternates keys and values.
 * Iteration and copying go through an EntrySet list built on first use and cached in asListCache.
 * Membership asks the map itself.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;

/**
 * Set of the entries of an {@link ImmutableMap}, read from an array of alternating keys and values.
 */
public final class RegularImmutableMap extends ImmutableSet{
	/**
	 * Key i is at entries[2i] and its value at entries[2i + 1], so the length must be at least 2 *
	 * size.
	 */
	public final transient Object[] entries;

	/**
	 * Number of key/value pairs, not array slots.
	 */
	public final transient int size;

	public final transient ImmutableMap index;

	public RegularImmutableMap(ImmutableMap index, Object[] entries, int size) {
		this.index = index;
		this.entries = entries;
		this.size = size;
	}

	@Override
	public final int copyIntoArray(Object[] dst) {
		ImmutableList asListCache;
		// The EntrySet is built once and reused by both copyIntoArray and iterator.
		if((asListCache = this.asListCache) == null) {
			asListCache = new EntrySet(this);
			this.asListCache = asListCache;
		}
		return asListCache.copyIntoArray(dst);
	}
	
	@Override
	public final boolean contains(Object object) {
		if(object instanceof Map.Entry) {
			Map.Entry entry = (Map.Entry) object;
			Object value = entry.getKey();
			Object obj2 = entry.getValue();
			// For a map {a=1}: (a, 1) matches; (a, 2) does not; an entry with a null value never
			// matches.
			if(obj2 != null && obj2.equals(this.index.get(value)))
				return true;
		}
		return false;
	}

	@Override
	public final Iterator iterator() {
		ImmutableList asListCache;
		if((asListCache = this.asListCache) == null) {
			asListCache = new EntrySet(this);
			this.asListCache = asListCache;
		}
		return asListCache.listIterator(0);
	}

	@Override
	public final int size() {
		return this.size;
	}
}
