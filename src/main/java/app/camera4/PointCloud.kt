package app.camera4

/**
 * A trailing partial point is ignored: 15 floats give count 2.
 */
class PointCloud(val array: FloatArray) {
    // Each point takes seven floats.
    val count get() = array.size / 7

    override fun toString() = "PointCloud(count=$count)"
}
