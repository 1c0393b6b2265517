/*
 * Runs one of several small jobs, chosen by caseId, and reads the untyped fields payload, context
 * and extra as different types in each case. Case 0 checks whether an AssetDownloaded event
 * matches a blob id and requester. Cases 1 to 3 hand off to file and glTF helpers. Case 4 copies a
 * file into a temp mesh-editing workspace, cases 5 and 6 update a ViewerFragment's viewer, and
 * every other caseId copies AR tracking state. If a field does not match the type its case
 * expects, the cast throws ClassCastException.
 */
package com.evrivel.realityscan.api.functions

import android.graphics.BitmapFactory
import android.util.Log
import capture.ImageMetadata
import app.camera4.PointCloud
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfTextureImage
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.ImageProjectEntry
import com.evrivel.realityscan.project.data.ProjectFolder
import com.evrivel.realityscan.project.data.writeXmpSidecar
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Anchor
import com.google.ar.core.Pose
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import app.gltf2.GltfReader
import app.gltf2.copyToStream
import math.Matrix
import meshtools.MeshToolsManager
import storage.BufferedWriterProducerB
import viewer.ViewerFragment
import workspace.ApiWorkspaceEntity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.Channels
import kotlin.jvm.internal.Ref

class UcsTaskCoroutine(
    var payload: Any?,
    val context: Any?,
    val extra: Any?,
    val caseId: Int,
) {
    /**
     * Builds case 0: the blob id goes into context and the target into extra, and payload stays
     * null until invoke sets it.
     */
    constructor(blobId: String, target: RcTarget) : this(null, blobId, target, 0)

    suspend fun invoke(argument: Any?): Any? = when (caseId) {
        0 -> {
            // Payload is overwritten on every call, so it keeps the last event that was checked.
            payload = argument
            val event = payload as AssetDownloaded
            // The result is true only when both the blob id and the requester name match. Because
            // && short-circuits, getApiName is not called when the blob ids differ.
            event.assetInfo.blobInfo.blobId == context as String &&
                event.requesterId == (extra as RcTarget).getApiName()
        }

        // Case 1 writes the XMP sidecar; its body stands in project.data.writeXmpSidecar.
        1 -> writeXmpSidecar((payload as ProjectFolder).directory, context as String, extra as ImageMetadata)

        // Case 2 decodes a glTF image; its body stands in app.gltf2.GltfReader.provideBitmap.
        2 -> (extra as GltfReader).provideBitmap(payload as GltfTextureImage, context as GltfModel)

        // Case 3 writes a GLB file; its body stands in app.gltf2.StreamCopyCoroutine (copyToStream).
        3 -> (extra as FileInputStream).copyToStream(payload as FileOutputStream, context as GltfModel)

        4 -> {
            val repository = payload as MeshToolsManager
            // createTempFile creates a uniquely named, empty file with the meshTools prefix and
            // .glb suffix in the manager's temp directory.
            val destinationFile = File.createTempFile(
                "meshTools",
                ".glb",
                repository.tempDirectory as File
            )
            Log.i(
                "MeshToolsManager",
                "Creating temp file $destinationFile for mesh editing"
            )
            val source = context as File
            // The temp file already exists, so the copy needs overwrite = true or copyTo would
            // throw FileAlreadyExistsException.
            source.copyTo(destinationFile, overwrite = true)

            (extra as Ref.BooleanRef).element = true
            // The writer and the workspace get the same Mutex instance and both refer to
            // destinationFile.
            val liveThis = Mutex()
            repository.writer = BufferedWriterProducerB(liveThis, destinationFile)
            // The workspace keeps the source's parent directory and the temp copy; a source with
            // no parent makes the !! throw.
            val workspace = ApiWorkspaceEntity(
                liveThis,
                source.parentFile!!,
                destinationFile
            )
            // The workspace is stored on the manager and is also the value invoke returns.
            repository.workspace = workspace
            workspace
        }

        5 -> {
            (payload as ViewerFragment).requireViewer().updateImagePose(
                (context as ImageProjectEntry).image.info.id,
                extra as Pose, null
            )
            // Returns Unit so the result of invoke is non-null.
            Unit
        }

        6 -> {
            val fragment = payload as ViewerFragment
            val renderer = fragment.requireViewer()
            val renderables = renderer.renderables
            val selection = renderer.selection
            // Reset the viewer before showing the new point cloud
            renderer.boundingBoxRenderer.setBox(null)
            renderer.counter = 0
            renderer.pendingSelection = null
            // Each renderable is closed before the lists are cleared, because after clearing
            // nothing here still refers to it.
            renderables.items.forEach { it.close() }
            renderables.lookup.clear()
            renderables.items.clear()
            // The listener is called only when something was actually deselected.
            if (selection.isNotEmpty()) {
                selection.clear()
                renderer.onSelectionChanged?.invoke(selection)
            }
            renderer.pointCloudRenderer.setPointCloud(null)
            renderer.cachedPointCloud = null
            // The anchor is detached before its reference is dropped.
            renderer.worldAnchor?.also {
                (it.anchor as Anchor).detach()
            }
            renderer.worldAnchor = null
            renderer.applyState(renderer.initialState)
            // The new point cloud and bounding box are set only after the reset, so
            // setPointCloud(null) and setBox(null) do not wipe them.
            val scanId = fragment.requireViewer()
            scanId.pointCloudRenderer.setPointCloud(context as PointCloud)
            fragment.requireViewer().setBoundingBox(extra as BoundingBox)
            Unit
        }

        else -> {
            // Handles every caseId outside 0 to 6, including negative values.
            val arActivity = payload as ScanArActivity
            val currentTrackingState = context as TrackingState
            val currentTrackingFailureReason = extra as TrackingFailureReason
            // The state and the failure reason are written together, so arState holds a matching
            // pair.
            arActivity.arState.trackingState = currentTrackingState
            arActivity.arState.trackingFailureReason = currentTrackingFailureReason
            Unit
        }
    }
}
