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
import gltfreader.GltfReader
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
 * One suspend body per caseIndex; the constructors and create() pick the body, and every field
 * except receiver stays as passed in.
 */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class ScanCoroutine(
    var receiver: Any?,
    val payload: Any?,
    continuation: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    constructor(payload: Any?, continuation: Continuation<Any?>?, caseIndex: Int) :
        this(null, payload, continuation, caseIndex)

    /**
     * A block wrapped this way always runs through case 5.
     */
    constructor(block: suspend CoroutineScope.() -> Any?, continuation: Continuation<Any?>?) :
        this(null, block, continuation, 5)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each call runs a fresh copy from its first step, so one instance can be invoked
        // repeatedly without sharing state.
        return (create(p1, p2 as Continuation<*>) as ScanCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy = ScanCoroutine(receiver, payload, completion as Continuation<Any?>, caseIndex)
        // These lambdas take their receiver from the invocation instead of the captured one
        when (caseIndex) {
            1, 2, 3, 4, 5, 17, 18 -> copy.receiver = value
        }
        return copy as Continuation<Unit>
    }


    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (caseIndex) {
            0 -> run {
                val source = receiver as GltfFileSource
                val out = payload as FileOutputStream

                // The declared length is -1 when lengthText() is null or holds anything but
                // digits; a digit string too long for an Int makes toInt() throw.
                val declared = source.lengthText()?.takeIf { it.matches(Regex("^[0-9]+$")) }?.toInt() ?: -1

                // The source is closed even when writeTo throws.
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

                // Lifecycle.State orders DESTROYED below INITIALIZED, so only a destroyed
                // lifecycle cancels the scope instead of registering the observer.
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
                // exceed right's; for example, 3 against 3 gives true and 4 against 3 gives false.
                if (left is KindDispatchFunction2) {
                    val right = payload as KindDispatchFunction1
                    left.version <= right.version
                } else {
                    false
                }
            }

            4 -> run {
                val table = receiver as Table
                val keys = table.asMap().keys
                val existing = ArrayList<String>(keys.size)
                for (key in keys) {
                    existing.add(key.name)
                }

                val names = payload as Set<String>
                // The sentinel is matched by identity, so an equal set that is a different
                // instance still goes through the name check.
                names === Empty.sentinel || names.any { it !in existing }
            }

            5 -> {
                val scope = receiver as CoroutineScope
                // This throws when the scope's context carries no interceptor.
                val interceptor = scope.coroutineContext[ContinuationInterceptor]!!
                val deferred = CompletableDeferred<Any?>()
                val block = payload as suspend CoroutineScope.() -> Any?
                GlobalScope.launch(interceptor, CoroutineStart.UNDISPATCHED) {
                    // A failure in the block is stored in the deferred and rethrown by await()
                    // instead of escaping the launched job.
                    deferred.completeWith(runCatching { block() })
                }
                while (!deferred.isCompleted) {
                    try {
                        return runBlocking(interceptor) { deferred.await() }
                    } catch (e: InterruptedException) {
                        // Interrupted while blocking; wait again until the result is there
                    }
                }
                // This is reached only when the deferred completed while the wait was being
                // interrupted.
                deferred.getCompleted()
            }

            6 -> run {
                val gltf = payload as GltfModel
                var previous: Int
                val removedNodeIndices = ArrayList<Int>()

                // Drop nodes that are neither scene roots nor children of a kept node, until nothing changes
                do {
                    // This counts the nodes removed in this pass. Removing a node can orphan its
                    // children, because removed nodes no longer count as parents, so passes repeat
                    // until one removes nothing.
                    previous = 0
                    for (i in 0 until gltf.nodes.size) {
                        if (removedNodeIndices.contains(i)) {
                            continue
                        }
                        var isSceneRoot = false
                        for (scene in gltf.scenes) {
                            if (scene.nodes.contains(i)) {
                                isSceneRoot = true
                                break
                            }
                        }
                        if (isSceneRoot) {
                            continue
                        }
                        var isChild = false
                        for (j in 0 until gltf.nodes.size) {
                            if (j == i || removedNodeIndices.contains(j)) {
                                continue
                            }
                            if (gltf.nodes[j].children?.contains(i) == true) {
                                isChild = true
                                break
                            }
                        }
                        if (!isChild) {
                            removedNodeIndices.add(i)
                            previous++
                        }
                    }
                } while (previous > 0)

                if (removedNodeIndices.size != 0) {
                    // Remapping counts the removed indices below each one: with nodes 1 and 3
                    // removed, index 4 becomes 4 - 2 = 2.
                    removedNodeIndices.sort()
                    for (scene in gltf.scenes) {
                        for (i in scene.nodes.indices) {
                            val index = scene.nodes[i]
                            var removedCount = 0
                            for (removed in removedNodeIndices) {
                                if (removed < index) {
                                    removedCount++
                                }
                            }
                            scene.nodes[i] = index - removedCount
                        }
                    }
                    // Removing from the highest index down keeps the lower positions still to be
                    // removed valid.
                    for (i2 in removedNodeIndices.size - 1 downTo 0) {
                        gltf.nodes.removeAt(removedNodeIndices[i2])
                    }
                    // Child lists are remapped after the removal. A kept node never lists a
                    // removed one, since that child would have counted as a child of a kept node.
                    for (node in gltf.nodes) {
                        val numChildren = node.children?.size ?: 0
                        for (i in 0 until numChildren) {
                            val childIndex = node.children!![i]
                            var removedCount = 0
                            for (removed in removedNodeIndices) {
                                if (removed < childIndex) {
                                    removedCount++
                                }
                            }
                            node.children!![i] = childIndex - removedCount
                        }
                    }
                    removedNodeIndices.toString()
                }

                // Meshes are checked only after the node pass, so a mesh used only by removed
                // nodes is dropped too.
                val removedMeshIndices = ArrayList<Int>()
                for (i in 0 until gltf.meshes.size) {
                    var used = false
                    for (node in gltf.nodes) {
                        if (node.mesh == i) {
                            used = true
                            break
                        }
                    }
                    if (!used) {
                        removedMeshIndices.add(i)
                    }
                }

                for (node in gltf.nodes) {
                    val mesh = node.mesh
                    if (mesh != null) {
                        var removedCount = 0
                        for (removed in removedMeshIndices) {
                            if (removed < mesh) {
                                removedCount++
                            }
                        }
                        node.mesh = mesh - removedCount
                    }
                }

                for (i3 in removedMeshIndices.size - 1 downTo 0) {
                    gltf.meshes.removeAt(removedMeshIndices[i3])
                }
                removedMeshIndices.toString()

                // An accessor stays if any primitive uses it as indices or as an attribute value.
                val removedAccessorIndices = ArrayList<Int>()
                for (i in 0 until gltf.accessors.size) {
                    var used = false
                    for (mesh in gltf.meshes) {
                        for (primitive in mesh.primitives) {
                            if (primitive.indices == i || primitive.attributes.containsValue(i)) {
                                used = true
                            }
                        }
                    }
                    if (!used) {
                        removedAccessorIndices.add(i)
                    }
                }

                // Remapping happens before removal while the removed list still matches the old
                // numbering; the same rule applies to indices and to attribute values.
                for (mesh in gltf.meshes) {
                    for (primitive in mesh.primitives) {
                        var removedCount = 0
                        for (removed in removedAccessorIndices) {
                            if (removed < primitive.indices) {
                                removedCount++
                            }
                        }
                        primitive.indices -= removedCount
                        primitive.attributes.replaceAll { _, accessor ->
                            accessor - removedAccessorIndices.count { it < accessor }
                        }
                    }
                }

                for (i4 in removedAccessorIndices.size - 1 downTo 0) {
                    gltf.accessors.removeAt(removedAccessorIndices[i4])
                }
                removedAccessorIndices.toString()

                // A buffer view stays if any remaining accessor or image refers to it.
                val removedBufferViewIndices = ArrayList<Int>()
                for (i in 0 until gltf.bufferViews.size) {
                    var used = false
                    for (accessor in gltf.accessors) {
                        if (accessor.bufferView == i) {
                            used = true
                        }
                    }
                    for (image in gltf.images) {
                        if (image.bufferView == i) {
                            used = true
                        }
                    }
                    if (!used) {
                        removedBufferViewIndices.add(i)
                    }
                }

                for (accessor in gltf.accessors) {
                    var removedCount = 0
                    for (removed in removedBufferViewIndices) {
                        if (removed < accessor.bufferView) {
                            removedCount++
                        }
                    }
                    accessor.bufferView -= removedCount
                }

                for (image in gltf.images) {
                    val bufferView = image.bufferView
                    if (bufferView != null) {
                        var removedCount = 0
                        for (removed in removedBufferViewIndices) {
                            if (removed < bufferView) {
                                removedCount++
                            }
                        }
                        image.bufferView = bufferView - removedCount
                    }
                }

                for (i5 in removedBufferViewIndices.size - 1 downTo 0) {
                    gltf.bufferViews.removeAt(removedBufferViewIndices[i5])
                }
                removedBufferViewIndices.toString()

                // The result is every primitive of the meshes that remain, in mesh order.
                val outPrimitives = ArrayList<Any?>()
                for (mesh in gltf.meshes) {
                    outPrimitives.addAll(mesh.primitives)
                }
                outPrimitives
            }

            7 -> {
                // Any channel already open on the reader is closed before the new file is opened.
                val reader = receiver as GltfReader
                reader.close()

                val path = payload as String
                val channel = reader.openChannel(path)
                reader.channel = channel

                val magic = reader.readInt(channel)
                // The GLB header is three 4-byte ints: magic, version and total length; only
                // version 2 is accepted.
                if (magic != 0x46546C67) {
                    throw IllegalArgumentException("Invalid glTF magic number ($magic)")
                }

                val version = reader.readInt(channel)
                if (version != 2) {
                    throw IllegalArgumentException("Invalid glTF version ($version)")
                }

                val totalSize = reader.readInt(channel)
                val gltf = GltfModel()

                val chunkSize = reader.readInt(channel)
                val chunkType = reader.readInt(channel)
                // The BIN chunk's header starts right after the JSON chunk's data, so its offset
                // is the position after the JSON chunk header plus the JSON chunk length.
                reader.binChunkStart = channel.position() + chunkSize

                // In a GLB file the JSON chunk must come first.
                if (chunkType != 0x4E4F534A) {
                    throw IllegalArgumentException("First chunk has to be JSON (is $chunkType)")
                }

                val jsonReader = JsonReader(
                    InputStreamReader(Channels.newInputStream(channel))
                )
                // The JSON is read through a buffered InputStreamReader, which can read past the
                // JSON chunk, so the channel position afterwards says nothing about where the BIN
                // chunk begins.
                GltfReader.readObject(jsonReader, UcsCallback(gltf, reader, jsonReader, 3))
                gltf.buffers.size
                gltf.bufferViews.size
                gltf.accessors.size
                gltf.meshes.size
                gltf.materials.size
                gltf.textures.size
                gltf.images.size
                gltf.samplers.size
                gltf.scenes.size
                gltf.nodes.size

                // This seeks back to the stored offset and skips the BIN chunk's length field, so
                // the next int read is its chunk type.
                channel.position(reader.binChunkStart)
                reader.readInt(channel)

                val binMagic = reader.readInt(channel)
                if (binMagic != 0x004E4942) {
                    throw IllegalArgumentException("Expected BIN chunk (is $binMagic)")
                }

                reader.model = gltf
                gltf
            }

            8 -> {
                val buffer = receiver as ByteBuffer
                val channel = payload as ByteChannel
                // A single read may fill only part of the buffer, so reading repeats until it is
                // full.
                while (buffer.hasRemaining()) {
                    channel.read(buffer)
                }
                Unit
            }

            9 -> {
                val reader = receiver as GltfReader
                val bufferView = payload as GltfBufferView
                reader.readBytesAt(bufferView.byteOffset)
            }

            10 -> run {
                val toggle = payload as ViewMode
                val activity = receiver as ProjectDetailActivity
                val st = activity.rendering
                // Nothing changes when the mode is already the requested one; the result still
                // reports whether that mode is Crop.
                if (st.viewMode != toggle) {
                    val previousCamera = st.camera()
                    st.viewMode = toggle
                    when (toggle) {
                        is Crop -> {
                            st.applyCrop(toggle.region)
                            // The crop camera takes the previous camera's view, centred on the
                            // bounding box when there is one.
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
                            // The animation starts from the pose the camera had before it was
                            // matched to the previous camera's view.
                            val start = current.copy()
                            start.matchFrom(current, null)
                            st.camera().matchFrom(previousCamera, st.boundingBox()?.center)
                            Camera.animate(st.camera(), st.host, start, RenderCallback(19, st))
                        }
                    }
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

            12 -> run {
                val captures = receiver as ArrayList<Capture>
                val activity = payload as ScanBaseActivity
                // Captures with no marker in the capture layer are skipped.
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
                    // Entering crop from full view copies the orbit camera's view into the target
                    // camera so the switch keeps the viewpoint.
                    if (oldCrop is OverlayFull) {
                        val bbox = rendering.boundingBox()
                        arcore.matchFrom(scene, bbox?.center)
                        rendering.requestRender()
                    } else if (oldCrop is OverlayCrop) {
                        rendering.requestRender()
                    } else {
                        // When there was no earlier overlay state, the camera already in use is
                        // framed or reused instead of matched.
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
                    if (oldCrop is OverlayCrop) {
                        // The start pose is taken before the orbit camera takes the target
                        // camera's view, so the animation runs from that pose to the matched view.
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
                // A failure to close is only logged so the rest of the teardown continues.
                runCatching { device.close() }.onFailure {
                    Log.w("ArCameraSetup", "Failed to close camera device", it)
                }
            }

            18 -> {
                val session = payload as Session
                // Same as for the camera device: close failures are logged and not rethrown.
                runCatching { session.close() }.onFailure {
                    Log.w("ArCameraSetup", "Failed to close AR session", it)
                }
            }

            else -> run {
                val activity = receiver as ScanArActivity
                val rendering = activity.scanRendering()
                val timestamp = (payload as Image).timestamp
                val history = rendering.poseHistory
                var bestPose: Pose? = null
                // Image timestamps are in nanoseconds, so a pose more than 500,000,000 ns (0.5 s)
                // from the frame is never chosen.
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
                // The result is null when no pose lies within the cap.
                bestPose
            }
        }
    }
}
