/*
 * Lists the auto-capture states and reports which of them count as having started.
 */
package com.evrivel.realityscan.scan

enum class AutoCaptureMode {
    NotInitialized,

    Off,

    Stopped,

    Active;

    val hasStarted: Boolean
        get() {
            return when(this) {
                // Stopped still reports true, so only these two states read as not started.
                NotInitialized, Off -> false
                else -> true
            }
        }
}
