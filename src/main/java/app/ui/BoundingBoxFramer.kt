/*
 * Points an orthographic camera at a bounding box from one of six standard views. frame builds a
 * rotation (identity, or the box's own rotation when preserveRotation is set) and turns the view's
 * look and up vectors through it. It then calls reset followed by updateLookAt. When an aspect
 * ratio is given, it also sets the scale so the box face seen from that view fits.
 * frameFromRenderer turns a renderer's state into a box and hands it to frame, always keeping the
 * box rotation.
 */
package app.ui

import android.util.SizeF

import app.render.BoundingBoxRenderer

import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.model.BoundingBox.View

import geometry.FloatMatrix
import geometry.Vector

import kotlin.math.max

/**
 * Points the camera at the bounding box from the given standard view. When [aspectRatio]
 * is given, the camera is also sized to the box face seen from that view, with a 30% margin.
 */
fun OrthoCamera.frame(
    view: View,
    boundingBox: BoundingBox,
    max2DScaleFactor: Float,
    screenSpaceNudge: Vector?,
    aspectRatio: Float?,
    preserveRotation: Boolean,
) {
    // With preserveRotation off this stays the identity, so the look and up vectors remain
    // axis-aligned in world space.
    val worldRotation = FloatMatrix()
    worldRotation.setIdentity()
    if (preserveRotation) {
        boundingBox.rotation.applyTo(worldRotation)
    }

    // The look vector is negated, rotated into world space, then scaled by max2DScaleFactor before
    // updateLookAt receives it.
    val reverseLookDir = view.lookVector.copy()
    reverseLookDir.scale(-1.0f)
    worldRotation.multiplyVector(reverseLookDir, reverseLookDir)
    reverseLookDir.scale(max2DScaleFactor)

    val reverseViewUp = view.upVector.copy()
    worldRotation.multiplyVector(reverseViewUp, reverseViewUp)

    // A non-null nudge replaces the box center as the target outright; it is not added to it.
    val center = screenSpaceNudge ?: boundingBox.center
    // reset comes first, so the pose from updateLookAt and the scale from setScale are applied
    // after it.
    reset()
    updateLookAt(center, reverseLookDir, reverseViewUp)

    if (aspectRatio == null) return

    val size = boundingBox.size
    // Each case picks the two box extents perpendicular to the view axis. For example, Top and
    // Bottom see x by z.
    val boxSize = when (view) {
        View.Front, View.Back -> SizeF(size.x, size.y)
        View.Top, View.Bottom -> SizeF(size.x, size.z)
        View.Left, View.Right -> SizeF(size.z, size.y)
    }
    val boxWidth = boxSize.width
    val boxHeight = boxSize.height
    // A face 2 wide and 1 tall with aspectRatio 1.5 gives max(2, 1.5) × 1.3 = 2.6. With
    // aspectRatio 3 it gives max(2, 3) × 1.3 = 3.9, so the height scaled by the aspect ratio
    // decides the scale.
    setScale(max(boxWidth, aspectRatio * boxHeight) * 1.3f)
}

fun OrthoCamera.frameFromRenderer(
    bbRenderer: BoundingBoxRenderer,
    max2DScaleFactor: Float,
    screenSpaceNudge: Vector? = null,
    aspectRatio: Float? = null,
) {
    // If the renderer yields no box, the function returns without touching the camera.
    val box = bbRenderer.toBoundingBox() ?: return
    frame(
        bbRenderer.view,
        box,
        max2DScaleFactor,
        screenSpaceNudge,
        aspectRatio,
        true,
    )
}
