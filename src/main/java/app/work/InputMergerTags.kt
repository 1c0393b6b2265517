/*
 * Holds one shared TAG string, built once by AnalyticsTracker.tagWithPrefix from "InputMerger".
 */
package app.work

abstract class InputMergerTags {
    companion object {
        @JvmField
        val TAG: String = AnalyticsTracker.tagWithPrefix("InputMerger")
    }
}
