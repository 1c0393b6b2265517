/*
 * Holds one shared TAG string, built once by AnalyticsTracker.tagWithPrefix from "WorkerFactory".
 */
package app.work

abstract class WorkerFactoryTags {
    companion object {
        @JvmField
        val TAG: String = AnalyticsTracker.tagWithPrefix("WorkerFactory")
    }
}
