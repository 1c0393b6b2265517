/*
 * Decides when to take an automatic capture from a stream of AR camera poses, and tracks the
 * geometry of the captures already in the project. start subscribes to project changes and loads
 * the existing captures into captures, then recalculateScene estimates the scene's distance from
 * them, which sets how far apart captures must be. updatePose is fed one pose at a time. It calls
 * onTakeCapture only when the camera moves slowly and is far enough from every known and pending
 * capture, then records that pose as pending until the project reports the capture. The maps are
 * shared across coroutines through poseCacheMutex: writers hold its mutex plus 100 semaphore
 * permits, and readers take a single permit.
 */
package app.arcamera

import android.content.Context
import android.util.Log
import app.collect.lineIntersectionPoints
import app.collect.vector3
import app.collect.vectorFromArray
import app.onboarding.getApi
import app.scan.Controllable
import app.util.ThreadPoseUtils.toPose
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAdded
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.util.ChannelHolder
import com.google.android.gms.internal.mlkit_vision_face_bundled.c0_2
import com.google.ar.core.Pose
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.math.acos
import kotlin.math.min
import kotlin.math.sin
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AutoCaptureController(
    context: Context,
    private val project: LocalProject,
    private val onTakeCapture: (UUID) -> Any?,
) : Controllable {

    /**
     * Number of views expected around the scene; recalculateScene turns it into the angular
     * spacing between captures.
     */
    private val viewCount = (context.getApi() as UcsApi).getMaxPhotoCount()
    internal var running = false
    internal var availabilityChannel: CoroutineScope? = null
    /**
     * Time of the last sweep of expired pending captures, so that sweep runs at most once per 1000
     * ms of currentTime.
     */
    private var lastCaptureTimeMs = 0L
    /** A pose is being checked (ScanArCallbacks feeds one pose at a time). */
    internal var ready = false
    /**
     * Sliding window of recent poses with their wall-clock time, used only for the speed check in
     * updatePose.
     */
    private val viewCoverageHistory = ScanDirectionHolder()
    private val pointCloudCentroid = vector3(0f, 0f, 0f)
    /**
     * Initial guess until recalculateScene has at least two captures; it also weights rotation in
     * the speed check.
     */
    private var sceneDistance = 0.5f
    /**
     * Starting spacing, and the floor term that recalculateScene blends with the computed spacing
     * while there are fewer than 10 captures.
     */
    private var minCaptureDistance = 0.08f
    internal val poseCacheMutex = ChannelHolder()

    /**
     * Known captures keyed by capture id, each with its position, view direction and ray
     * intersections with the other captures.
     */
    private val captures = mutableMapOf<String, CaptureMeta>()
    /**
     * Captures requested by updatePose but not yet reported by the project, keyed by the UUID
     * string and stored with the currentTime of the request.
     */
    internal val pendingCaptures = mutableMapOf<String, Pair<Long, CaptureMeta>>()
    /**
     * Two shared vectors handed to lineIntersectionPoints as a pair on every call.
     */
    private val captureRevisionProjectionFlow = arrayOf(
        vector3(0f, 0f, 0f),
        vector3(0f, 0f, 0f)
    )
    /**
     * Taken with tryLock, so a second concurrent recalculation is skipped rather than queued.
     */
    private val recalculateSceneMutex = Mutex()

    @Synchronized
    override fun start() {
        // A second start while running does nothing; a new scope is created only after stop has
        // cleared it.
        if (availabilityChannel != null) return
        availabilityChannel = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("AutoCaptureAr"))
        running = true
        project.addListener(::onProjectChanged)
        // The project's captures so far, then the scene they span.
        availabilityChannel?.launch {
            for (capture in project.getActiveCaptures()) {
                onProjectUpdate(capture, false)
            }
            // Runs once after all existing captures are loaded; onProjectUpdate is called with
            // false so it doesn't recalculate after every single capture.
            recalculateScene()
        }
    }

    @Synchronized
    override fun stop() {
        running = false
        project.removeListener(::onProjectChanged)
        availabilityChannel?.cancel()
        availabilityChannel = null
        // Blocks the calling thread until exclusive access is obtained, so the maps are empty when
        // stop returns.
        runBlocking {
            val lock = poseCacheMutex
            lock.mutex.lock()
            try {
                withContext(NonCancellable) { repeat(100) { lock.semaphore.acquire() } }
                try {
                    captures.clear()
                    pendingCaptures.clear()
                } finally {
                    repeat(100) { lock.semaphore.release() }
                }
            } finally {
                lock.mutex.unlock()
            }
        }
    }

    private fun onProjectChanged(project: LocalProject, action: LocalProjectAction) {
        // Each new capture takes its place, and the scene is measured again.
        if (action is CaptureAdded) {
            availabilityChannel?.launch { onProjectUpdate(action.capture, true) }
        }
    }

    suspend fun updatePose(currentTime: Long, pose: Pose) {
        // Pending requests that the project never confirmed are dropped after 3000 ms; for
        // example, one requested at 10000 goes in the first sweep after currentTime passes 13000.
        if (pendingCaptures.isNotEmpty() && currentTime - lastCaptureTimeMs >= 1000L) {
            lastCaptureTimeMs = currentTime

            // Exclusive access: take the writer mutex, then all 100 reader permits.
            val lock = poseCacheMutex
            lock.mutex.lock()
            try {
                withContext(NonCancellable) { repeat(100) { lock.semaphore.acquire() } }
                try {
                    pendingCaptures.values.removeIf { (timestamp, _) -> timestamp < currentTime - 3000L }
                } finally {
                    repeat(100) { lock.semaphore.release() }
                }
            } finally {
                lock.mutex.unlock()
            }
        }

        // Keep only the poses of the last 500 ms.
        synchronized(viewCoverageHistory) {
            val now = System.currentTimeMillis()
            viewCoverageHistory.poses.addLast(Pair(now, pose))
            while (now - viewCoverageHistory.poses.first.first > 500L) {
                viewCoverageHistory.poses.removeFromStart(1)
            }
        }

        // Movement per second over the recent poses, rotation weighted by the scene distance.
        val rotationWeight = sceneDistance
        val speed = synchronized(viewCoverageHistory) {
            val poses = viewCoverageHistory.poses
            var result = 0f
            if (poses.size() >= 2) {
                var previousPosition = c0_2.a(poses.first.second)
                var previousDirection = vectorFromArray(poses.first.second.rotateVector(ScanDirectionHolder.direction))
                val previousLength = previousDirection.length()
                // Normalizes only when needed; a zero-length vector is left as is to avoid
                // dividing by zero.
                if (previousLength != 0f && previousLength != 1f) {
                    previousDirection.scale(1f / previousLength)
                }
                val count = poses.size()
                var total = 0f
                for (i in 1 until count) {
                    val historyPose = poses.get(i).second
                    val position = c0_2.a(historyPose)
                    val direction = vectorFromArray(historyPose.rotateVector(ScanDirectionHolder.direction))
                    val length = direction.length()
                    if (length != 0f && length != 1f) {
                        direction.scale(1f / length)
                    }
                    // Rotation is the chord between unit view directions, scaled to the scene: a
                    // 0.1 chord at sceneDistance 0.5 adds 0.05, as much as 5 cm of translation.
                    total = total + position.distanceTo(previousPosition) + direction.distanceTo(previousDirection) * rotationWeight
                    previousDirection = direction
                    previousPosition = position
                }
                // Converts path length per millisecond to per second; for example, 0.2 over a 400
                // ms window gives 0.5, which passes the limit of 1.
                result = total / (poses.last.first - poses.first.first) * 1000f
            }
            result
        }

        val position = c0_2.a(pose)
        val distanceTo = { capture: CaptureMeta -> position.distanceTo(capture.position) }
        val semaphore = poseCacheMutex.semaphore
        semaphore.acquire()
        val nearest = try {
            // With no captures at all, nearest stays Float.MAX_VALUE and the distance check
            // passes.
            val nearestCapture = captures.values.minOfOrNull(distanceTo) ?: Float.MAX_VALUE
            val nearestPending = pendingCaptures.values.minOfOrNull { distanceTo(it.second) } ?: Float.MAX_VALUE
            min(nearestCapture, nearestPending)
        } finally {
            semaphore.release()
        }

        // Capture only if the nearest capture is at least minCaptureDistance away and speed is at
        // most 1; written negated, so a NaN value also returns.
        if (!(nearest >= minCaptureDistance) || !(speed <= 1f)) return

        val id = UUID.randomUUID()
        // Only a Boolean true result counts as a capture taken; anything else leaves no pending
        // entry.
        if (onTakeCapture(id) != true) return

        // forwardAxis rotated by the pose gives the direction the camera looks along.
        val direction = vectorFromArray(pose.rotateVector(forwardAxis))
        val captureMeta = CaptureMeta(position, direction)
        val lock = poseCacheMutex
        lock.mutex.lock()
        try {
            withContext(NonCancellable) { repeat(100) { lock.semaphore.acquire() } }
            try {
                pendingCaptures[id.toString()] = Pair(currentTime, captureMeta)
            } finally {
                repeat(100) { lock.semaphore.release() }
            }
        } finally {
            lock.mutex.unlock()
        }
    }

    suspend fun onProjectUpdate(capture: Capture, isUpdate: Boolean) {
        // Captures without an alignment or a usable pose are ignored entirely.
        val metadata = capture.resolveAlignment() ?: return
        val pose = metadata.toPose() ?: return

        val position = c0_2.a(pose)
        val direction = vectorFromArray(pose.rotateVector(forwardAxis))
        val newCapture = CaptureMeta(position, direction)

        val lock = poseCacheMutex
        lock.mutex.lock()
        try {
            withContext(NonCancellable) { repeat(100) { lock.semaphore.acquire() } }
            try {
                val data = capture.capture
                // A capture already known is not added again; the finally blocks still release the
                // lock.
                if (captures.containsKey(data.id)) return

                // Intersect the new capture's view ray with every known capture's ray.
                for ((key, value) in captures) {
                    // Finds the closest points between the two view rays; if it returns null, the
                    // pair adds no distance or midpoint.
                    val closest = lineIntersectionPoints(
                        value.position,
                        value.direction,
                        newCapture.position,
                        newCapture.direction,
                        Pair(captureRevisionProjectionFlow[0], captureRevisionProjectionFlow[1])
                    )
                    if (closest != null) {
                        val second = closest.second
                        val first = closest.first
                        val distance = first.distanceTo(second)
                        // The gap between the rays goes into both captures' lists, and each
                        // midpoint is stored under the other capture's id and added to a running
                        // sum for the centroid.
                        value.distances.add(distance)
                        value.updateDistance()
                        newCapture.distances.add(distance)
                        val midpoint = vector3(
                            (first.x + second.x) / 2f,
                            (first.y + second.y) / 2f,
                            (first.z + second.z) / 2f
                        )
                        value.intersections[data.id] = midpoint
                        value.intersectionSum.add(midpoint, value.intersectionSum)
                        newCapture.intersections[key] = midpoint
                        newCapture.intersectionSum.add(midpoint, newCapture.intersectionSum)
                    }
                }
                newCapture.updateDistance()
                captures[data.id] = newCapture
                // Drops the pending entry under the same id, so the pose is no longer counted
                // twice in the nearest-capture check.
                pendingCaptures.remove(data.id)
                delay(10.toDuration(DurationUnit.MILLISECONDS))
            } finally {
                repeat(100) { lock.semaphore.release() }
            }
        } finally {
            lock.mutex.unlock()
        }

        // Project listener updates pass true and recalculate at once; the initial load in start
        // passes false.
        if (isUpdate) {
            recalculateScene()
        }
    }

    suspend fun recalculateScene() {
        // At least two captures are needed before any rays can intersect.
        if (captures.size < 2) return

        val locked = recalculateSceneMutex.tryLock()
        if (!locked) {
            Log.w("AutoCaptureAr", "Skipping recalculate scene when already running")
            return
        }

        try {
            val semaphore = poseCacheMutex.semaphore
            semaphore.acquire()
            val filteredCaptures = ArrayList<CaptureMeta>()
            try {
                val values = captures.values
                val distances = FloatArray(values.size)
                var index = 0
                for (capture in values) {
                    distances[index] = capture.distance
                    index++
                }
                // Collects each capture's distance before the call, then filters against twice its
                // result.
                val minDistance = com.bumptech.glide.f.b(distances)!!
                for (capture in captures.values) {
                    // With a minDistance of 0.1, only captures whose distance is up to 0.2
                    // contribute to the centroid; with rays that cross exactly (0), those at 0.
                    if (capture.distance <= 2f * minDistance) {
                        filteredCaptures.add(capture)
                    }
                }
            } finally {
                semaphore.release()
            }

            pointCloudCentroid.set(0f, 0f, 0f)
            var pointCount = 0
            for (capture in filteredCaptures) {
                pointCloudCentroid.add(capture.intersectionSum, pointCloudCentroid)
                pointCount += capture.intersections.size
            }
            // Sum of all stored midpoints divided by their count, so the centroid is the mean
            // intersection midpoint of the filtered captures.
            pointCloudCentroid.scale(1f / pointCount)

            var totalDistances = 0.0
            for (capture in filteredCaptures) {
                totalDistances += pointCloudCentroid.distanceTo(capture.position).toDouble()
            }
            // Mean distance from the centroid to the filtered capture positions.
            sceneDistance = (totalDistances / filteredCaptures.size).toFloat()

            // Angle between neighbouring views; for viewCount 100 it is acos(0.98), about 0.2 rad.
            val angle = acos(1f - 2f / viewCount)
            // Chord between two views that angle apart at sceneDistance, scaled by 0.67; with
            // sceneDistance 0.5 and viewCount 100 this is about 0.133.
            val calculatedCaptureDistance = sceneDistance * sin(angle) * 2f * 0.67f

            val size = captures.size
            // Blends from the 0.08 default toward the computed value as captures grow; with 4
            // captures and 0.2 computed, (6·0.08 + 4·0.2)/10 = 0.128.
            minCaptureDistance = if (size < 10) {
                ((10 - size) * 0.08f + size * calculatedCaptureDistance) / 10
            } else {
                calculatedCaptureDistance
            }

            String.format(
                "sceneDistance=%.2f, calculatedCaptureDistance=%.2f, minCaptureDistance=%.2f",
                sceneDistance,
                calculatedCaptureDistance,
                minCaptureDistance
            )
        } finally {
            recalculateSceneMutex.unlock()
        }
    }

    companion object {
        @JvmField
        val forwardAxis = floatArrayOf(0f, 0f, -1f)
    }
}
