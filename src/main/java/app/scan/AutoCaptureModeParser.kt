/*
 * Turns a mode's text form back into a ResultState: three fixed names map to single objects,
 * anything else must be Running(prev=…) or an IllegalArgumentException is thrown.
 */
package app.scan

object AutoCaptureModeParser {
    fun parseMode(value: String): ResultState = when (value) {
        "Off" -> OffState
        "NotInitialized" -> NotInitializedState
        "Active" -> ActiveState
        else -> {
            if (value.startsWith("Running(prev=") && value.endsWith(")")) {
                val prevValueStr = value
                    .substringAfter("Running(prev=")
                    .substringBeforeLast(")")
                // Recursive, so nesting works: Running(prev=Running(prev=Off)) yields
                // RunningState(RunningState(OffState)).
                val prevValue = parseMode(prevValueStr)
                RunningState(prevValue)
            } else {
                throw IllegalArgumentException("Unknown AutoCaptureMode value: $value")
            }
        }
    }
}
