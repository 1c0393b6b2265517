package app.scan

/**
 * What a scan screen is started with: the screen to go back to, the project to add to (a new one
 * when null), whether it must capture more pictures first, and whether it masks the background.
 */
data class ScanArgs(
    val parentName: String,
    val projectId: String? = null,
    val forceCapture: Boolean = false,
    val useMasks: Boolean = false,
)
