/*
 * Holds the outcome of one ApiAction: a success flag plus an optional id and an optional
 * exception, with value equality over all four fields and a compact text form.
 */
package app.capture2

import com.evrivel.realityscan.api.ApiAction

class ActionResult(@JvmField val action: ApiAction, @JvmField val success: Boolean, @JvmField val id: String? = null, @JvmField val exception: Exception? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionResult) return false
        if (action != other.action) return false
        if (success != other.success) return false
        if (id != other.id) return false
        // Exceptions compare with their own equals, which Throwable does not override, so two
        // separate exception objects with the same message count as different.
        if (exception != other.exception) return false
        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + success.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (exception?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = buildString {
        append(action)
        append(" success=")
        append(success)
        id?.let {
            append(", id=")
            append(it)
        }
        exception?.let {
            append(", exception=")
            append(it)
        }
    }
}
