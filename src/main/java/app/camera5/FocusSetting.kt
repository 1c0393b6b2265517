package app.camera5

/** Focus of the pro camera: automatic ([AutoFocusState]) or a manual distance ([ManualFocusSetting]). */
interface FocusSetting

object AutoFocusState : FocusSetting
