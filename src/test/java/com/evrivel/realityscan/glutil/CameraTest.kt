package com.evrivel.realityscan.glutil

import android.opengl.Matrix
import app.collect.directionVector
import app.collect.vector3
import geometry.Vector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private fun assertNear(expected: Vector, actual: Vector) =
        assertTrue("$expected != $actual", Vector.approxEquals(expected, actual.copy().apply { w = expected.w }))

    @Test
    fun perspectiveProjectsAndOrbitsAroundPivot() {
        val camera = PerspectiveCamera()
        Matrix.perspectiveM(camera.projection.data, camera.projection.offset, 60f, 1f, 0.1f, 100f)
        camera.position.set(0f, 0f, 5f)
        camera.update()
        val pivot = vector3(0f, 0f, 0f)
        // The pivot straight ahead lands in the middle of the screen, a point to its right on the right half.
        assertNear(vector3(0f, 0f, camera.project(pivot, vector3(0f, 0f, 0f)).z), camera.project(pivot, vector3(0f, 0f, 0f)))
        assertTrue(camera.project(vector3(1f, 0f, 0f), vector3(0f, 0f, 0f)).x > 0.1f)

        // A quarter turn around the pivot keeps the distance and the pivot in the middle.
        camera.rotateAround(0f, 90f, 0f, pivot)
        camera.update()
        assertNear(vector3(5f, 0f, 0f), camera.position)
        assertNear(directionVector(-1f, 0f, 0f), camera.getDirection(null))
        val projected = camera.project(pivot, vector3(0f, 0f, 0f))
        assertEquals(0f, projected.x, 1e-4f)
        assertEquals(0f, projected.y, 1e-4f)
    }

    @Test
    fun orthoTransitionEndsAtTargetPose() {
        fun ortho(offset: Vector) = OrthoCamera().apply {
            setFrustum(2f, 1f, 0.1f, 100f)
            updateLookAt(vector3(0f, 0f, 0f), offset, directionVector(0f, 1f, 0f))
            setScale(4f)
            update()
        }
        val camera = ortho(directionVector(0f, 0f, 5f))
        // A point half the scale to the right sits on the right edge of the screen.
        assertEquals(1f, camera.project(vector3(2f, 0f, 0f), vector3(0f, 0f, 0f)).x, 1e-4f)

        val target = ortho(directionVector(5f, 0f, 0f)).apply { setScale(2f) }
        val animation = camera.createTransition(target)
        animation.applyProgress(0.5f)
        // Halfway the camera has turned 45 degrees at the same distance.
        assertEquals(5f, camera.cameraOffset.length(), 1e-3f)
        assertEquals(camera.cameraOffset.x, camera.cameraOffset.z, 1e-3f)
        animation.applyProgress(1f)
        assertNear(target.cameraOffset, camera.cameraOffset)
        assertNear(target.up, camera.up)
        assertEquals(2f, camera.scale, 1e-4f)
    }
}
