/*
 * Merges progress from several weighted sub-tasks into one overall fraction for a single action
 * and hands every new total to the callback.
 */
package app.capture2

import android.util.Log
import com.evrivel.realityscan.api.ApiAction

class CombinedApiProgress(@JvmField val action: ApiAction,
                          ratios: IntArray,
                          private val callback: Function1<ProgressUpdate, Unit>) {

    private val progress = FloatArray(ratios.size)
    private val weights: FloatArray

    init {
        val sumWeights = ratios.sum()
        // An empty array sums to zero and is rejected here.
        if (sumWeights <= 0) {
            throw IllegalArgumentException("Ratios must be non-empty array of positive values")
        }
        // Weights are each ratio over the sum, so ratios [1, 3] give [0.25, 0.75]; they must be
        // assigned before the next call, which reads them.
        this.weights = FloatArray(ratios.size) { i -> ratios[i].toFloat() / sumWeights }
        reportProgress(0, 0.0f)
    }

    fun reportProgress(index: Int, progress: Float) {
        if (index < 0 || index >= this.progress.size) {
            Log.e("CombinedApiProgress", "Invalid (api) progress index: $index")
            return
        }
        // Each slot holds its latest weighted value and is overwritten, not added to:
        // reportProgress(1, 0.5) with those weights stores 0.375, and the total sums all slots.
        this.progress[index] = progress * weights[index]
        var totalProgress = 0.0f
        for (i in this.progress.indices) {
            totalProgress += this.progress[i]
        }
        val record = ProgressUpdate(action, totalProgress, null)
        callback.invoke(record)
    }
}
