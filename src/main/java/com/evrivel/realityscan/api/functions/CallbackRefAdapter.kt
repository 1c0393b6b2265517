/*
 * Routes one callback reference through a single Function1 whose behaviour is picked by caseIndex.
 * invoke casts p1 and e to the types that case expects, then forwards to a progress, result or
 * event handler, or does the work inline. Most cases return Unit; case 10 returns a status name
 * and case 13 returns a Boolean. The motion cases 25 and 26 share the detector's filtered
 * acceleration and rotation arrays, so the rotation rate read by case 25 is whatever case 26 last
 * wrote.
 */
package com.evrivel.realityscan.api.functions

import android.graphics.Bitmap
import androidx.camera.view.PreviewView
import app.scan.AlignHelper
import app.scan.ScanBaseActivity
import app.scanpro.MotionDetector
import app.ui.FrameRunnable
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.ApiActionProgress
import com.evrivel.realityscan.api.ApiActionResult
import com.evrivel.realityscan.project.data.CoverRefresher
import com.evrivel.realityscan.project.data.ProjectUploadWorker
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.util.StatusNames
import ie.m_2
import ie.p_2
import room.invalidation.g_2
import room.invalidation.l_2
import app.async.f1_2
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * caseIndex is fixed at construction; the other parameters go to m_2 unchanged but in a different
 * order (arity, flags, owner, receiver, name, signature).
 */
class CallbackRefAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int
) : m_2(arity, flags, owner, receiver, name, signature),
    Function1<Any?, Any?> {

    /**
     * caseIndex 8 selects the onApiResult name and JVM descriptor; any other value selects
     * onApiProgress.
     */
    constructor(worker: ProjectUploadWorker, caseIndex: Int) : this(
        arity = 1,
        flags = 0,
        owner = ProjectUploadWorker::class.java,
        receiver = worker,
        name = if (caseIndex == 8) "onApiResult" else "onApiProgress",
        signature = if (caseIndex == 8) "onApiResult(Lcom/evrivel/realityscan/api/ApiActionResult;)V" else "onApiProgress(Lcom/evrivel/realityscan/api/ApiActionProgress;)V",
        caseIndex = caseIndex
    )

    /**
     * A cast in any branch throws ClassCastException when p1 or e has the wrong type for
     * caseIndex; indices not listed fall to the else branch, which expects a Bitmap.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val progress = p1 as ApiActionProgress
                (e as ApiSessionState).onApiProgress(progress)
            }
            1, 3 -> {
                val progress = p1 as ApiActionProgress
                (e as CoverRefresher).onEvent(progress)
            }
            2, 4 -> {
                val result = p1 as ApiActionResult
                (e as CoverRefresher).onComplete(result)
            }
            5, 7 -> {
                val progress = p1 as ApiActionProgress
                val worker = e as ProjectUploadWorker
                // Only capture uploads that carry a non-null detail are tracked; other actions are
                // ignored by this case.
                if (progress.action == ApiAction.UploadingCapture) {
                    val detail = progress.detail
                    if (detail != null) {
                        worker.uploadTracker?.o(progress.id, detail)
                        // The job is cleared before g(null) is called, so a given job is invoked
                        // at most once even if progress events repeat.
                        val job = worker.captureJob
                        if (job != null) {
                            worker.captureJob = null
                            job.g(null)
                        }
                    }
                }
            }
            6, 8 -> {
                val result = p1 as ApiActionResult
                (e as ProjectUploadWorker).onApiResult(result)
            }
            9 -> {
                (e as p_2).k(p1)
            }
            10 -> {
                val status = (p1 as Number).toInt()
                // Unknown codes fall back to their decimal text, so a status 7 missing from names
                // yields "7".
                return (e as StatusNames).names[status] ?: status.toString()
            }
            11 -> {
                p1 as Set<*>
                val tracker = e as g_2
                // The observer map is copied while the lock is held, so the list is iterated after
                // the lock is released.
                val lock = tracker.d
                lock.lock()
                val observers = try {
                    tracker.c.values.toList()
                } finally {
                    lock.unlock()
                }
                val iterator = observers.iterator()
                if (iterator.hasNext()) {
                    iterator.next() as l_2
                    // Notifying an observer always fails here.
                    throw NullPointerException()
                }
            }
            12 -> {
                (e as f1_2).l(p1 as Throwable)
            }
            13 -> {
                val s = p1 as String
                // Returns true only when an element of e equals s.
                return (e as List<*>).contains(s)
            }
            14, 15 -> {
                val result = p1 as ApiActionResult
                (e as AlignHelper).handleEvent(result)
            }
            16, 18 -> {
                val progress = p1 as ApiActionProgress
                (e as ScanBaseActivity).onApiProgress(progress)
            }
            17, 19 -> {
                val result = p1 as ApiActionResult
                (e as ScanBaseActivity).onApiResult(result)
            }
            20 -> {
                val str = p1 as String
                (e as p_2).k(str)
            }
            21, 22, 23, 24, 27 -> {
                val flag = p1 as Boolean
                (e as p_2).k(flag)
            }
            25 -> {
                val sample = p1 as FloatArray
                val detector = e as MotionDetector
                // Low-pass filter the acceleration sample.
                val acceleration = detector.acceleration
                for (i in acceleration.indices) {
                    val previous = acceleration[i] * 0.8f
                    // Each step keeps 80% of the old value and adds 20% of the new one: an old
                    // value of 1.0 and a sample of 2.0 give 0.8 + 0.4 = 1.2.
                    acceleration[i] = sample[i] * 0.19999999f + previous
                }
                val x = acceleration[0]
                val y = acceleration[1]
                val z = acceleration[2]
                // Squared length of the filtered acceleration, compared to the thresholds with no
                // square root taken.
                val magnitude = z * z + (y * y + x * x)
                val rotationRate = detector.rotationRate
                // Sum of absolute rates on the three axes; for example, rates of (0.1, -0.2, 0.3)
                // give 0.6.
                val rotation = Math.abs(rotationRate[2]) + (Math.abs(rotationRate[1]) + Math.abs(rotationRate[0]))
                val wasMoving = detector.isMoving
                // The threshold pair depends on the current state, so entering and leaving
                // movement can use different limits.
                val accelerating = magnitude >= (if (wasMoving) MotionDetector.movingAccelerationThreshold else MotionDetector.accelerationThreshold)
                val rotating = rotation >= (if (wasMoving) MotionDetector.movingRotationThreshold else MotionDetector.rotationThreshold)
                val moving = accelerating || rotating
                // The moving state only flips after the previous change is old enough.
                if (moving != wasMoving) {
                    val now = System.nanoTime().toDuration(DurationUnit.NANOSECONDS)
                    // A change seen too soon is dropped here and is evaluated again on the next
                    // sample.
                    if (now - detector.lastStateChange >= MotionDetector.stateChangeDelay) {
                        Math.sqrt(magnitude.toDouble())
                        detector.isMoving = moving
                        detector.lastStateChange = now
                    }
                }
                if (detector.isMoving) {
                    val now = System.nanoTime().toDuration(DurationUnit.NANOSECONDS)
                    // ZERO marks that no movement period is being timed; the first moving sample
                    // only starts the clock, so the first report comes one full callbackInterval
                    // later.
                    if (detector.lastMovementReport == Duration.ZERO) {
                        detector.lastMovementReport = now
                    } else if (now - detector.lastMovementReport >= MotionDetector.callbackInterval) {
                        val uuid = UUID.randomUUID()
                        // The timestamp advances only when onMovement returns true, so a rejected
                        // report is tried again on the next sample.
                        if (detector.onMovement(uuid)) {
                            detector.lastMovementReport = now
                        }
                    }
                } else {
                    // Leaving movement resets the timer, so the next movement period starts timing
                    // afresh.
                    detector.lastMovementReport = Duration.ZERO
                }
            }
            26 -> {
                val sample = p1 as FloatArray
                // Low-pass filter the rotation rate sample.
                val rotationRate = (e as MotionDetector).rotationRate
                for (i in rotationRate.indices) {
                    val previous = rotationRate[i] * 0.8f
                    rotationRate[i] = sample[i] * 0.19999999f + previous
                }
            }
            else -> {
                val bitmap = p1 as Bitmap
                val activity = e as ScanProActivity
                // A frame is dropped unless preview is enabled and the preview stream is live; the
                // view update is then posted to the UI thread.
                if (activity.scanProState.isFramePreviewEnabled) {
                    if (activity.binding.previewView.previewStreamState.value == PreviewView.StreamState.STREAMING) {
                        activity.runOnUiThread(FrameRunnable(activity, 25, bitmap))
                    }
                }
            }
        }
        return Unit
    }
}
