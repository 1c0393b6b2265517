/*
 * Immutable snapshot of an action's progress fraction with an optional id, with value equality and
 * a short text form.
 */
package app.capture2

import com.evrivel.realityscan.api.ApiAction

class ProgressUpdate(@JvmField val action: ApiAction, @JvmField val progress: Float, @JvmField val id: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressUpdate) return false
        if (action != other.action) return false
        // Float.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // Float.hashCode.
        if (progress.compareTo(other.progress) != 0) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        val h = action.hashCode() * 31
        val h1 = (progress.hashCode() + h) * 31
        return h1 + (id?.hashCode() ?: 0)
    }

    override fun toString(): String = buildString {
        append(action)
        append(" progress=")
        append(progress)
        id?.let {
            append(", id=")
            append(it)
        }
    }
}
