/*
 * Stand-in for CameraX's resolution selector (androidx.camera:camera-core, not served on Maven Central): picks the
 * output size of a use case from the camera's sizes, by strategy, then filter.
 */
package androidx.camera.core.resolutionselector

import android.util.Size

fun interface ResolutionFilter {
    fun filter(supportedSizes: List<Size>, rotationDegrees: Int): List<Size>
}

class ResolutionStrategy(val boundSize: Size?, val fallbackRule: Int) {
    companion object {
        const val FALLBACK_RULE_NONE = 0
        const val FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER = 1
        const val FALLBACK_RULE_CLOSEST_HIGHER = 2
        const val FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER = 3
        const val FALLBACK_RULE_CLOSEST_LOWER = 4

        @JvmField val HIGHEST_AVAILABLE_STRATEGY = ResolutionStrategy(null, FALLBACK_RULE_NONE)
    }
}

class ResolutionSelector private constructor(
    val resolutionStrategy: ResolutionStrategy?,
    val resolutionFilter: ResolutionFilter?,
    val allowedResolutionMode: Int,
) {
    /** Sizes in the order the camera tries them; the first is used. */
    internal fun sort(sizes: List<Size>, rotationDegrees: Int): List<Size> {
        // Sizes are ranked by area alone, and the allowed resolution mode is never consulted.
        // CameraX also weighs aspect ratio (4:3 by default) and keeps high-resolution sizes out
        // unless the mode allows them.
        val area = { s: Size -> s.width.toLong() * s.height }
        val bound = resolutionStrategy?.boundSize
        var ordered = if (bound == null) {
            sizes.sortedByDescending(area)
        } else {
            val lower = sizes.filter { area(it) <= area(bound) }.sortedByDescending(area)
            val higher = sizes.filter { area(it) > area(bound) }.sortedBy(area)
            val exact = sizes.filter { it == bound }
            exact + when (resolutionStrategy!!.fallbackRule) {
                ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER -> lower + higher
                ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER -> lower
                ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER -> higher + lower
                ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER -> higher
                else -> emptyList()
            }.filter { it != bound }
        }
        resolutionFilter?.let { ordered = it.filter(ordered, rotationDegrees) }
        return ordered
    }

    class Builder {
        private var strategy: ResolutionStrategy? = null
        private var filter: ResolutionFilter? = null
        private var mode = PREFER_CAPTURE_RATE_OVER_HIGHER_RESOLUTION

        fun setResolutionStrategy(strategy: ResolutionStrategy) = apply { this.strategy = strategy }
        fun setResolutionFilter(filter: ResolutionFilter) = apply { this.filter = filter }
        fun setAllowedResolutionMode(mode: Int) = apply { this.mode = mode }
        fun build() = ResolutionSelector(strategy, filter, mode)
    }

    companion object {
        const val PREFER_CAPTURE_RATE_OVER_HIGHER_RESOLUTION = 0
        const val PREFER_HIGHER_RESOLUTION_OVER_CAPTURE_RATE = 1
    }
}
