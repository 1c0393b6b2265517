/*
 * Helpers for loaded glTF scenes and the camera. computeSceneBounds grows the caller's min and max
 * in place over the current scene, and openCameraDevice opens a camera through the application
 * context's CameraManager, reporting to the given callback on the given handler.
 */
package com.evrivel.realityscan.util

import android.content.Context
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import app.arcamera.ArCameraSetup
import app.gltf2.GltfReader
import com.evrivel.realityscan.gltf.GltfModel
import geometry.Vector

internal suspend fun computeSceneBounds(
    model: GltfModel,
    reader: GltfReader,
    min: Vector,
    max: Vector,
) {
    var success = true
    for (sceneNode in model.scenes[model.scene].nodes) {
        // Once a node's expandBounds returns false, the remaining root nodes are skipped.
        if (success) {
            val node = model.nodes[sceneNode]
            success = reader.expandBounds(min, max, node)
        }
    }

    // On failure the partial box is dropped: min and max are reset to an inverted, empty box, so
    // the per-primitive pass rebuilds the bounds from scratch rather than from the caller's
    // starting values.
    if (!success) {
        min.set(
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY
        )
        max.set(
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY
        )
        reader.forEachScenePrimitive(model.scene) { _, primitive ->
            primitive.expandBounds(min, max)
        }
    }
}


internal fun ArCameraSetup.openCameraDevice(
    cameraId: String,
    stateCallback: CameraDevice.StateCallback,
    handler: Handler?
) {
    val cameraManager = (activity.applicationContext.getSystemService(Context.CAMERA_SERVICE)) as CameraManager
    cameraManager.openCamera(cameraId, stateCallback, handler)
}
