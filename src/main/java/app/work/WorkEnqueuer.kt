/*
 * Turns one work request into a WorkChain on the scheduler and enqueues it. The request goes in
 * either unnamed with the KEEP policy, or under a unique name with APPEND_OR_REPLACE. Both methods
 * cast this to WorkScheduler, so they work only on instances that are WorkScheduler. The companion
 * merges a list of camera state callbacks into one.
 */
package app.work

import android.hardware.camera2.CameraDevice
import app.camera.CameraControlState
import app.camera.CameraDeviceCallback
import app.work.impl.WorkChain
import app.work.impl.WorkScheduler
import java.util.ArrayList

abstract class WorkEnqueuer {
    open fun enqueue(request: WorkRequest): EnumSwitchMaps {
        val requests = listOf(request)
        // The cast throws ClassCastException when the instance is not a WorkScheduler.
        val scheduler = this as WorkScheduler
        if (requests.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        return WorkChain(scheduler, null, ApiErrors.KEEP, requests, 0).enqueue()
    }

    open fun enqueueUniqueWork(uniqueWorkName: String, request: OneTimeWorkRequest): EnumSwitchMaps {
        val existingWorkPolicy = ApiErrors.APPEND_OR_REPLACE
        val requests = listOf(request)
        val scheduler = this as WorkScheduler
        return WorkChain(scheduler, uniqueWorkName, existingWorkPolicy, requests, 0).enqueue()
    }

    companion object {
        // No callbacks: a default one; one callback: itself; more: one that forwards to all of them
        @JvmStatic
        fun combineStateCallbacks(callbacks: ArrayList<CameraDevice.StateCallback>): CameraDevice.StateCallback =
            when {
                callbacks.isEmpty() -> CameraControlState()
                callbacks.size == 1 -> callbacks[0]
                else -> CameraDeviceCallback(callbacks)
            }
    }
}
