package app.camera5

/** Exposure of the pro camera: automatic, automatic locked at its value, or manual ([ManualExposureSetting]). */
interface ExposureMode

enum class AutoExposureMode : ExposureMode {
    Default,
    Locked,
}
