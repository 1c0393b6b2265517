package work

import u4.k_2

/** In-memory storage of records keyed by [k_2]. */
class WorkSpecStore(kind: Int) {
    // Kind 1 keeps insertion order; any other kind keeps access order.
    val map: LinkedHashMap<k_2, n4.k_2> =
        when (kind) {
            1 -> LinkedHashMap()
            else -> LinkedHashMap(0, 0.75f, true)
        }

    /** Returns the record for the given id, creating and storing it if absent. */
    fun getOrCreate(id: k_2): n4.k_2 {
        // In access-order mode this lookup also moves an existing entry to the end of iteration
        // order.
        var workRecord = map[id]
        if (workRecord == null) {
            workRecord = n4.k_2(id)
            map[id] = workRecord
        }
        return workRecord
    }

    /** Removes the given id from the store and returns its record, if any. */
    fun remove(id: k_2): n4.k_2? {
        return map.remove(id)
    }

    /** Removes and returns the records whose id has the specified `workSpecId`. */
    fun takeByWorkSpecId(workSpecId: String): List<n4.k_2> {
        // Matches are gathered first and removed in a second pass, since removing from map while
        // iterating it would throw ConcurrentModificationException.
        val matches = LinkedHashMap<k_2, n4.k_2>()
        for ((key, value) in map) {
            if (key.a == workSpecId) {
                matches[key] = value
            }
        }
        for (id in matches.keys) {
            map.remove(id)
        }
        return matches.values.toList()
    }
}
