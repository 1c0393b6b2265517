package app.camera2

/**
 * Hands out a stable Long id per key (a RecyclerView's stable item ids for UUID-keyed items): the
 * first key seen gets 0, the next 1, and a key keeps its id for the holder's life.
 */
class ObjectHolder<T> {
    private val ids = HashMap<T, Long>()

    fun getIdForUuid(key: T): Long = ids.getOrPut(key) { ids.size.toLong() }
}
