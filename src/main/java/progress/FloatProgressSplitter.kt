package progress

/**
 * Progress of a job made of weighted steps: each step reports its own fraction, [callback] gets
 * the weighted total (0..1).
 */
class FloatProgressSplitter(ratios: IntArray, private val callback: (Float) -> Unit) {
    private val weights: FloatArray
    private val progress = FloatArray(ratios.size)

    init {
        val sum = ratios.sum()
        require(sum > 0) { "Ratios must be non-empty array of positive values" }
        weights = FloatArray(ratios.size) { ratios[it].toFloat() / sum }
    }

    fun setStepProgress(index: Int, fraction: Float) {
        progress[index] = fraction * weights[index]
        callback(progress.sum())
    }
}
