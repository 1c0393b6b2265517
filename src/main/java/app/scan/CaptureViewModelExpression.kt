package app.scan

/**
 * The values CaptureViewModel derives from its properties, one per [kind]: 0 the render mode (top of the mode
 * stack), 1 the alignment progress (0..10000), 2 whether the alignment bar shows, 3 whether it is indeterminate,
 * 4 whether processing can start, 5 whether the point cloud is being made, 6 whether alignment failed.
 */
class CaptureViewModelExpression(private val state: CaptureViewModel, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = with(state) {
        when (kind) {
            0 -> modeStack.last()
            1 -> alignProgress
            2 -> aligning || inAlignCheck
            3 -> inAlignCheck && !aligning
            4 -> photoCount >= MIN_CAPTURES && imageUploadCount == 0 && !aligning
            5 -> aligning
            else -> alignFailed && !aligning
        }
    }

    companion object {
        /** Processing needs at least this many captures. */
        const val MIN_CAPTURES = 20
    }
}
