/*
 * A map from Option to value that serves as a cache key. updateDiskCacheKey feeds each entry to
 * its option's KeyUpdater in map index order. getValue falls back to the option's default, and
 * equality and hashing delegate to the map.
 */
package image.decode;

import java.security.MessageDigest;

import collection.IndexedMap;
import maps.HashedArrayMap;

public final class Options implements CacheKey {
    public final HashedArrayMap values = new HashedArrayMap(0);

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
        // The map's count is read again on each pass. Every entry at index 0 through count-1 is
        // digested once.
        int i = 0;
        while (true) {
            IndexedMap map = this.values;
            if (i < map.count) {
                Option option = (Option) map.keyAt(i);
                Object value = this.values.valueAt(i);
                KeyUpdater updater = option.updater;
                // The key is encoded to UTF-8 once and cached on the Option itself, so every
                // Options instance sharing that option reuses the bytes.
                if (option.keyBytes == null) {
                    option.keyBytes = option.key.getBytes(CacheKey.CHARSET);
                }
                updater.update(option.keyBytes, value, digest);
                i++;
            } else {
                return;
            }
        }
    }

    public final Object getValue(Option option) {
        IndexedMap map = this.values;
        // Only an absent key yields the default; a present key returns whatever the map holds for
        // it.
        return map.containsKey(option) ? map.get(option) : option.defaultValue;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Options) {
            // Equality compares only the option-to-value pairs, so two instances holding the same
            // pairs are equal.
            return this.values.equals(((Options) o).values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + "}";
    }
}
