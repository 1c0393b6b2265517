/*
 * Shows a RegularImmutableMap's flat key/value array as a read-only list of map entries, which
 * RegularImmutableMap caches for iteration and copying.
 */
package app.collect;

import com.google.android.gms.internal.mlkit_vision_face_bundled.dd_2;

import java.util.AbstractMap;
import java.util.Objects;

public final class EntrySet extends ImmutableList {
    public final RegularImmutableMap map;

    public EntrySet(RegularImmutableMap map2) {
        this.map = map2;
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public final Object get(int index) {
        dd_2.a(index, this.map.size);
        Object[] dst = this.map.entries;
        // Pair i sits at entries[2i] and entries[2i+1], so index 2 reads slots 4 and 5. A null
        // slot throws NullPointerException. Each call builds a new entry object.
        int offset = index + index;
        Object key = dst[offset];
        Objects.requireNonNull(key);
        Object value = dst[offset + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }
}
