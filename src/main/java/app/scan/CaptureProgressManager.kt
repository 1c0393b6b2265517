package app.scan

/**
 * Progress of the captures being uploaded, by capture id (0..1 each); every change reports the summed progress and
 * the number of captures to [listener].
 */
class CaptureProgressManager(private val listener: (Float, Int) -> Unit) {
    private val progress = LinkedHashMap<String, Float>()

    fun update(value: Float, captureId: String) = change { progress[captureId] = value }

    /** The capture is uploaded. */
    fun remove(captureId: String) = change { progress.remove(captureId) }

    /** The capture will not be uploaded. */
    fun cancel(captureId: String) = change { progress.remove(captureId) }

    private fun change(block: () -> Unit) {
        val (sum, count) = synchronized(progress) {
            block()
            progress.values.sum() to progress.size
        }
        listener(sum, count)
    }
}
