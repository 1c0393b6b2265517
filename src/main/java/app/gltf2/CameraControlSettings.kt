package app.gltf2

/** An edge cut by the crop: the new vertex lies at [fraction] of the way from vertex [indexA] (kept) to [indexB]. */
data class CameraControlSettings(val fraction: Float, val indexA: Int, val indexB: Int)
