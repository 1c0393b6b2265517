package app.arcamera

import app.collect.vector3
import com.evrivel.realityscan.util.ext.MedianType
import geometry.Vector

data class CaptureMeta(
    val position: Vector,
    val direction: Vector,
    val distances: ArrayList<Float> = ArrayList(),
    val intersections: LinkedHashMap<String, Vector> = LinkedHashMap(),
    val intersectionSum: Vector = vector3(0f, 0f, 0f),
    var distance: Float = 0f
) {
    // Sorts the distances in place and stores their lower median, if there is one.
    fun updateDistance() {
        val type = MedianType.Lower
        val median: Float? = if (distances.isEmpty()) {
            null
        } else {
            // Sorting mutates the shared distances list in place, so callers see it reordered
            // afterwards.
            distances.sort()
            when (type) {
                MedianType.Lower, MedianType.Upper -> distances[type.indexFor(distances.size)]
                else -> if (distances.size % 2 == 0) {
                    (distances[type.indexFor(distances.size)] + distances[MedianType.Upper.indexFor(distances.size)]) / 2f
                } else {
                    distances[MedianType.Upper.indexFor(distances.size)]
                }
            }
        }
        // An empty distances list yields null, which keeps the previous distance rather than
        // resetting it to zero.
        if (median != null) {
            distance = median
        }
    }
}
