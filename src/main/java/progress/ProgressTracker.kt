package progress

/**
 * Progress of a job made of weighted steps: each step reports its own fraction, and [callback]
 * receives the weighted sum (0 to 1).
 */
class ProgressTracker(ratios: IntArray, private val callback: (Float) -> Unit) {
    private val weights: FloatArray
    private val steps = FloatArray(ratios.size)

    init {
        val sum = ratios.sum()
        require(sum > 0) { "Ratios must be non-empty array of positive values" }
        weights = FloatArray(ratios.size) { ratios[it].toFloat() / sum }
    }

    fun update(index: Int, progress: Float) {
        val total = synchronized(steps) {
            steps[index] = progress * weights[index]
            steps.sum()
        }
        callback(total)
    }
}
