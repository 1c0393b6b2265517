package app.scan

/*
 * The auto-capture modes of a scan (CaptureViewModel.autoCapture), besides RunningState. Each prints the name
 * AutoCaptureModeParser reads back from the saved instance state.
 */

/** The scan has not set its mode yet. */
object NotInitializedState : ResultState {
    override fun toString() = "NotInitialized"
}

/** Auto-capture is switched off: the shutter takes single captures. */
object OffState : ResultState {
    override fun toString() = "Off"
}

/** Auto-capture is switched on and waits for the shutter to start it. */
object ActiveState : ResultState {
    override fun toString() = "Active"
}
