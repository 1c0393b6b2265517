/*
 * Value type that names a camera by an ordered list of IDs plus an optional compatibility ID, with
 * equality, hashing and text output all built from both fields.
 */
package app.camera2

import g0.h_2
import n8.l6_2

/**
 * Identifies a camera by a non-empty list of camera IDs and an optional compatibility ID.
 */
class CameraIdentifier(
    @JvmField val cameraIds: ArrayList<String>, @JvmField val compatId: h_2?) {

    init {
        l6_2.a("Camera ID set cannot be empty.", !cameraIds.isEmpty())
    }

    val internalId: String
        get() {
            // The size-one condition goes to l6_2.f with its message before first() reads the only
            // element.
            l6_2.f("getInternalId() is only available for single-camera identifiers.", cameraIds.size == 1)
            return cameraIds.first()
        }

    override fun equals(o: Any?): Boolean {
        if (o === this) {
            return true
        }
        if (o !is CameraIdentifier) {
            return false
        }
        val that = o
        // Equality follows list order, so IDs [a, b] and [b, a] make different identifiers.
        return cameraIds == that.cameraIds && compatId == that.compatId
    }

    override fun hashCode(): Int {
        return 31 * cameraIds.hashCode() + (compatId?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val cameraStr = cameraIds.joinToString(",")
        val compatStr = if (compatId == null) "" else ", compatId=$compatId"
        return "CameraIdentifier{cameraIds=$cameraStr$compatStr}"
    }
}
