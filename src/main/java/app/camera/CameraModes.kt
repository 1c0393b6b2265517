package app.camera

import android.hardware.camera2.CameraCharacteristics

/** Whether the camera lists [mode] among the modes under [key]. */
fun CameraCharacteristics.isModeAvailable(key: CameraCharacteristics.Key<IntArray>, mode: Int): Boolean =
    get(key)?.contains(mode) == true
