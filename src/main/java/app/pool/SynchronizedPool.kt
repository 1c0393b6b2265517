/*
 * Runs the base class's b and n inside the same lock, so only one thread at a time is inside
 * either call on a given pool.
 */
package app.pool

class SynchronizedPool(maxSize: Int) : d1.d_2<Any>(maxSize) {
    val lock: Any = Any()

    override fun b(instance: Any): Boolean {
        return synchronized(lock) {
            super.b(instance)
        }
    }

    override fun n(): Any? {
        return synchronized(lock) {
            super.n()
        }
    }
}
