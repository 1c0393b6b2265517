/*
 * Records the result state that preceded running. Equality and hash delegate to prev, so nested
 * running states compare through the whole chain.
 */
package app.scan

class RunningState(val prev: ResultState) : ResultState {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RunningState) return false
        if (prev != other.prev) return false
        return true
    }

    override fun hashCode(): Int {
        return prev.hashCode()
    }

    override fun toString(): String {
        return "Running(prev=$prev)"
    }
}
