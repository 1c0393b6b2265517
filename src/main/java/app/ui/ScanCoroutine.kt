/*
 * Runs one of many small coroutine bodies, picked by caseIndex, inside a single SuspendLambda
 * class. invoke builds a fresh instance through create, then calls invokeSuspend, which switches
 * on caseIndex and casts receiver and payload to the types that case expects. The bodies cover
 * several areas: copying a glTF stream to a file, binding a lifecycle observer, comparing
 * versions, checking table keys, and running a block on a blocking bridge. Others read buffers and
 * glTF data, switch crop and full view modes with camera matching, refresh scan overlays, close
 * camera devices and AR sessions, and pick the pose nearest an image timestamp.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import android.hardware.camera2.CameraDevice
import android.media.Image
import android.util.JsonReader
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import com.evrivel.realityscan.api.functions.UcsCallback
import com.evrivel.realityscan.glutil.Camera
import com.evrivel.realityscan.glutil.OrbitCamera
import com.evrivel.realityscan.glutil.TargetCamera
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.PointCloudUpdate
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Pose
import com.google.ar.core.Session
import app.gltf2.GltfReader
import app.undo.GltfSceneCleaner
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.Channels
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.abs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import migration.Empty
import prefs.Table
import app.project.ui.Crop
import projectview.Full
import projectview.ViewMode
import scanview.OverlayCrop
import scanview.OverlayFull
import app.scan.OverlayState
import app.scan.ScanBaseActivity
import scanview.ScanRenderingCallback
import com.evrivel.realityscan.api.functions.KindDispatchFunction1
import state.KindDispatchFunction2
import transfer.GltfFileSource

/**
 * SuspendLambda is given arity 2 to match Function2, so invoke receives the invocation value and
 * the completion. receiver and payload must already hold the exact types the chosen case casts
 * them to, or the cast throws ClassCastException.
 */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class ScanCoroutine(
    var receiver: Any?,
    val payload: Any?,
    continuation: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Leaves receiver null. For the cases listed in create, the real receiver is supplied later
     * from the invocation value.
     */
    constructor(payload: Any?, continuation: Continuation<Any?>?, caseIndex: Int) :
        this(null, payload, continuation, caseIndex)

    /**
     * Wraps a block as case 5, whose receiver becomes the CoroutineScope it is invoked with.
     */
    constructor(block: suspend CoroutineScope.() -> Any?, continuation: Continuation<Any?>?) :
        this(null, block, continuation, 5)

    /**
     * p2 is the completion. Each call gets a fresh copy with its own completion, and that copy is
     * started at once with a Unit result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as ScanCoroutine).invokeSuspend(Result.success(Unit))
    }

    /**
     * value is invoke's first argument. The captured receiver, payload and caseIndex are carried
     * over, and the completion is replaced.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy = ScanCoroutine(receiver, payload, completion as Continuation<Any?>, caseIndex)
        // These lambdas take their receiver from the invocation instead of the captured one
        when (caseIndex) {
            // For example, case 1 receives the CoroutineScope it is launched in, while cases such
            // as 10 keep the activity captured at construction.
            1, 2, 3, 4, 5, 17, 18 -> copy.receiver = value
        }
        return copy as Continuation<Unit>
    }


    /**
     * No case reads result. Each branch's value becomes the coroutine's result.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (caseIndex) {
            0 -> run {
                val source = receiver as GltfFileSource
                val out = payload as FileOutputStream

                // Only an all-digit length is used. For example, "1024" gives 1024, while "12a" or
                // null gives -1.
                val declared = source.lengthText()?.takeIf { it.matches(Regex("^[0-9]+$")) }?.toInt() ?: -1

                // The finally block closes source even when writeTo throws, and the exception
                // still propagates. The output stream is not closed here.
                try {
                    source.writeTo(source.openStream(), out, declared)
                } finally {
                    source.close()
                }
            }

            1 -> run {
                val scope = receiver as CoroutineScope
                val owner = payload as LifecycleCoroutineScopeImpl
                val lifecycle = owner.lifecycle

                // DESTROYED is the only state below INITIALIZED. So a destroyed lifecycle cancels
                // the launching scope instead of gaining an observer.
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    lifecycle.addObserver(owner)
                } else {
                    scope.coroutineContext.cancel()
                }
            }

            2 -> run {
                val scope = receiver as CoroutineScope
                throw NullPointerException()
            }

            3 -> run {
                val left = receiver as KindDispatchFunction1
                // This is true only when left is a KindDispatchFunction2 whose version does not
                // exceed right's. For example, versions 3 and 5 give true, and 5 and 3 give false.
                if (left is KindDispatchFunction2) {
                    val right = payload as KindDispatchFunction1
                    left.version <= right.version
                } else {
                    false
                }
            }

            4 -> run {
                val table = receiver as Table
                // Key names are copied into a list, so each membership check below is a linear
                // scan.
                val keys = table.asMap().keys
                val existing = ArrayList<String>(keys.size)
                for (key in keys) {
                    existing.add(key.name)
                }

                val names = payload as Set<String>
                // The result is true for the sentinel set itself, compared by identity, or when
                // any requested name is missing. For example, keys {a, b} with names {a, c} give
                // true, names {a} give false, and an empty set that is not the sentinel gives
                // false.
                names === Empty.sentinel || names.any { it !in existing }
            }

            5 -> {
                val scope = receiver as CoroutineScope
                // The double-bang throws if the scope's context has no interceptor.
                val interceptor = scope.coroutineContext[ContinuationInterceptor]!!
                val deferred = CompletableDeferred<Any?>()
                val block = payload as suspend CoroutineScope.() -> Any?
                GlobalScope.launch(interceptor, CoroutineStart.UNDISPATCHED) {
                    deferred.completeWith(runCatching { block() })
                }
                // An interrupt during runBlocking is swallowed and the wait is retried. If the
                // deferred completed meanwhile, the loop ends and getCompleted returns the value
                // or throws the stored failure.
                while (!deferred.isCompleted) {
                    try {
                        return runBlocking(interceptor) { deferred.await() }
                    } catch (e: InterruptedException) {
                        // Interrupted while blocking; wait again until the result is there
                    }
                }
                deferred.getCompleted()
            }

            // Cases 6 and 7 prune and read glTF models; their bodies stand in
            // app.undo.GltfSceneCleaner.prune and app.gltf2.GltfReader.load.
            6 -> (receiver as GltfSceneCleaner).prune(payload as GltfModel)

            7 -> (receiver as GltfReader).load(payload as String)

            8 -> {
                val buffer = receiver as ByteBuffer
                val channel = payload as ByteChannel
                // A single read may fill only part of the buffer, so reading repeats until it is
                // full or the channel reaches end of stream.
                while (buffer.hasRemaining()) {
                    if (channel.read(buffer) == -1) break
                }
                Unit
            }

            9 -> (receiver as GltfReader).provideReadChannel(payload as GltfBufferView)

            // The mode is switched only when it differs. The returned flag still reports whether
            // the requested mode is Crop.
            10 -> run {
                val toggle = payload as ViewMode
                val activity = receiver as ProjectDetailActivity
                val st = activity.rendering
                if (st.viewMode != toggle) {
                    // This is read before viewMode changes, so it is the camera of the mode being
                    // left.
                    val previousCamera = st.camera()
                    st.viewMode = toggle
                    when (toggle) {
                        is Crop -> {
                            st.applyCrop(toggle.region)
                            // The new camera copies the old one's view, aimed at the box center,
                            // or at null when there is no bounding box.
                            st.camera().matchFrom(previousCamera, st.boundingBox()?.center)
                            st.requestRender()
                        }

                        Full -> {
                            val orbit = st.orbitCamera
                            // Only reset the orbit camera while it still has its initial limits
                            if (orbit.minAngle == -30.0f && orbit.maxAngle == 30.0f) {
                                st.useCamera(orbit)
                                st.cameraChanged = true
                            }
                            val current = st.camera()
                            // start holds the current camera's pose before it is moved to match
                            // the previous camera. It is then passed with the moved camera to
                            // Camera.animate.
                            val start = current.copy()
                            start.matchFrom(current, null)
                            st.camera().matchFrom(previousCamera, st.boundingBox()?.center)
                            Camera.animate(st.camera(), st.host, start, RenderCallback(19, st))
                        }
                    }
                    // The listener runs only on an actual mode change.
                    st.onViewModeChanged?.invoke()
                }
                toggle is Crop
            }

            11 -> run {
                val activity = receiver as ProjectDetailActivity
                val bbox = payload as BoundingBox
                val st = activity.rendering
                st.showBoundingBox(bbox)
            }

            // The rendering is fetched again for each capture. Captures with no marker in the
            // capture layer are skipped.
            12 -> run {
                val captures = receiver as ArrayList<Capture>
                val activity = payload as ScanBaseActivity
                for (capture in captures) {
                    val rendering = activity.scanRendering()
                    val captureId = capture.info.id
                    val align = capture.alignment()
                    align.toString()
                    val marker = rendering.captureLayer.byId[captureId]
                    if (marker != null) {
                        marker.align = align
                    }
                }
                Unit
            }

            13 -> run {
                val activity = receiver as ScanBaseActivity
                val captures = payload as Set<String>
                activity.scanRendering().updateCaptures(captures)
            }

            14 -> {
                val a = receiver as ScanBaseActivity
                val c = (payload as PointCloudUpdate).pointCloud
                val p = a.scanRendering().pointCloudRenderer
                p.update(c)
            }

            // The new overlay state is stored before branching, so the check further down reads
            // the new state, not oldCrop.
            15 -> run {
                val activity = receiver as ScanBaseActivity
                val crop = payload as OverlayState
                val rendering = activity.scanRendering()
                val arcore = rendering.targetCamera
                val scene = rendering.orbitCamera
                val oldCrop = rendering.overlayState
                rendering.overlayState = crop
                if (crop is OverlayCrop) {
                    rendering.applyCrop(crop.region)
                    // Moving from full to crop aligns the target camera with the orbit camera's
                    // view, centered on the bounding box.
                    if (oldCrop is OverlayFull) {
                        val bbox = rendering.boundingBox()
                        arcore.matchFrom(scene, bbox?.center)
                        rendering.requestRender()
                    } else if (oldCrop is OverlayCrop) {
                        rendering.requestRender()
                    } else {
                        // When the previous state was neither crop nor full, a target camera
                        // frames the box at half the viewport width. Otherwise, if the current
                        // camera is an orbit camera, it is set as the active camera.
                        val cropCamera = rendering.camera() as? TargetCamera
                        val orbit = rendering.camera() as? OrbitCamera
                        if (rendering.overlayState is OverlayCrop && cropCamera != null) {
                            cropCamera.frameBox(
                                rendering.boundingBoxRenderer,
                                rendering.viewportWidth() / 2,
                                inset = rendering.inset()
                            )
                        } else if (orbit != null) {
                            rendering.useCamera(orbit)
                            rendering.cameraChanged = true
                        }
                    }
                } else if (crop is OverlayFull) {
                    // Only reset the orbit camera while it still has its initial limits
                    if (scene.minAngle == -30.0f && scene.maxAngle == 30.0f) {
                        rendering.useCamera(scene)
                        rendering.cameraChanged = true
                    }
                    // Only a crop-to-full change animates. The start copy is taken before the
                    // orbit camera is matched to the target camera.
                    if (oldCrop is OverlayCrop) {
                        val start = scene.copy()
                        start.matchFrom(scene, null)
                        val bbox = rendering.boundingBox()
                        scene.matchFrom(arcore, bbox?.center)
                        Camera.animate(scene, rendering.host, start, ScanRenderingCallback(rendering, 3))
                    }
                }
                Unit
            }

            16 -> {
                val activity = receiver as ScanBaseActivity
                val bbox = payload as BoundingBox
                val rendering = activity.scanRendering()
                rendering.showBoundingBox(bbox)
            }

            17 -> {
                val device = payload as CameraDevice
                // Close failures are logged as warnings and not rethrown. The branch's value is
                // the Result from runCatching.
                runCatching { device.close() }.onFailure {
                    Log.w("ArCameraSetup", "Failed to close camera device", it)
                }
            }

            18 -> {
                val session = payload as Session
                // As in case 17, a failed close is logged and swallowed.
                runCatching { session.close() }.onFailure {
                    Log.w("ArCameraSetup", "Failed to close AR session", it)
                }
            }

            else -> run {
                // This finds the pose recorded nearest the image timestamp, or null if none
                // qualifies or the history is empty.
                val activity = receiver as ScanArActivity
                val rendering = activity.scanRendering()
                val timestamp = (payload as Image).timestamp
                val history = rendering.poseHistory
                var bestPose: Pose? = null
                // This starting bound, in image timestamp units, means only poses closer than
                // 500000000 can be chosen.
                var bestDiff = 500000000L
                var previousDiff = Long.MAX_VALUE
                // Walk from the newest pose back and stop once the distance starts growing
                for (i in (0 until history.size()).reversed()) {
                    val pair = history.get(i)
                    val diff = abs(pair.first - timestamp)
                    if (diff < bestDiff) {
                        bestPose = pair.second
                        bestDiff = diff
                    } else if (diff > previousDiff) {
                        break
                    }
                    previousDiff = diff
                }
                if (bestPose != null) {
                    val diffMillis = bestDiff / 1000000
                } else {
                    Log.w("ScanRendering", "No suitable pose found for timestamp $timestamp")
                }
                // The pose is null when every diff reached the bound. In that case the warning
                // above has been logged.
                bestPose
            }
        }
    }
}
