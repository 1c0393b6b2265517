package com.evrivel.realityscan.glutil

import android.opengl.Matrix
import app.animation.AnimationManager
import app.collect.directionVector
import app.collect.vector3
import geometry.FloatMatrix
import geometry.Vector
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Base of the cameras: projection, view and view-projection matrices, the conversions between
 * camera, world and clip space, and animated moves towards another camera.
 */
abstract class Camera2 {
    private val storage = FloatArray(16 * 5)
    val projectionMatrix = FloatMatrix(storage, 0).apply { setIdentity() }
    val viewMatrix = FloatMatrix(storage, 16).apply { setIdentity() }
    val viewProjectionMatrix = FloatMatrix(storage, 32).apply { setIdentity() }
    private val rotationScratch = FloatMatrix(storage, 48)
    private val scratch = FloatArray(8)

    /** Same as [projectionMatrix]. */
    val projection: FloatMatrix get() = projectionMatrix

    /** Same as [viewMatrix]. */
    val view: FloatMatrix get() = viewMatrix

    /** Same as [viewMatrix]. */
    val matrix: FloatMatrix get() = viewMatrix

    /** Same as [viewProjectionMatrix]. */
    val viewProjection: FloatMatrix get() = viewProjectionMatrix

    /** Scratch vectors for the subclasses. */
    val tempDirs = Array(5) { directionVector(0f, 0f, 0f) }
    val tempVectors: Array<Vector> get() = tempDirs

    /** Set when the pose or projection changed since the last [update]. */
    var dirty = true

    /** Callback of the running animation, cleared when it finishes. */
    var pendingCallback: ((Boolean) -> Unit)? = null

    fun markDirty() {
        dirty = true
    }

    fun refreshMatrices() = markDirty()

    /** Rebuilds the view-projection matrix from the projection and view matrices. */
    open fun updateMatrix() {
        Matrix.multiplyMM(viewProjectionMatrix.data, viewProjectionMatrix.offset, projectionMatrix.data, projectionMatrix.offset, viewMatrix.data, viewMatrix.offset)
        dirty = false
    }

    fun update() = updateMatrix()

    abstract fun copy(): Camera2

    /** Takes the pose and projection of [camera]; [center] is the point the camera looks at, if known. */
    open fun setFromCamera(camera: Camera2, center: Vector?) {
        camera.projectionMatrix.copyTo(projectionMatrix)
        camera.viewMatrix.copyTo(viewMatrix)
        camera.viewProjectionMatrix.copyTo(viewProjectionMatrix)
        markDirty()
    }

    /** An animator that moves this camera to the pose of [camera]. */
    abstract fun createTransition(camera: Camera2): AbstractAnimator

    /** Name of this camera, the key of its animation. */
    abstract fun getTypeName(): String

    /** Resets the orientation. */
    open fun reset() {
        viewMatrix.setIdentity()
        markDirty()
    }

    /** Moves the camera by [offset], given in camera axes. */
    open fun pan(offset: Vector) {}

    /** Moves the camera forward by [delta] (a smaller scale for an orthographic camera). */
    open fun zoom(delta: Float) {}

    open fun translate(delta: Vector) = pan(delta)

    open fun dolly(moveCenter: Float) = zoom(moveCenter)

    fun translateBy(delta: Vector) = translate(delta)

    fun zoomBy(delta: Float) = dolly(delta)

    /** Rotation from camera to world axes. */
    open fun getRotationMatrix(): FloatMatrix {
        Matrix.transposeM(rotationScratch.data, rotationScratch.offset, viewMatrix.data, viewMatrix.offset)
        rotationScratch.data[rotationScratch.offset + 3] = 0f
        rotationScratch.data[rotationScratch.offset + 7] = 0f
        rotationScratch.data[rotationScratch.offset + 11] = 0f
        return rotationScratch
    }

    /** Same as [getRotationMatrix]. */
    fun getVectors(): FloatMatrix = getRotationMatrix()

    /** Writes the camera-axes vector [delta] in world axes to [result]. */
    fun toWorld(delta: Vector, result: Vector): Vector {
        scratch[0] = delta.x
        scratch[1] = delta.y
        scratch[2] = delta.z
        scratch[3] = 0f
        val rotation = getRotationMatrix()
        Matrix.multiplyMV(scratch, 4, rotation.data, rotation.offset, scratch, 0)
        result.set(scratch[4], scratch[5], scratch[6], 0f)
        return result
    }

    fun transformDelta(delta: Vector, result: Vector): Vector = toWorld(delta, result)

    /** The view direction in world axes. */
    fun getDirection(result: Vector?): Vector = toWorld(FORWARD, result ?: directionVector(0f, 0f, 0f))

    /** Same as [getDirection]. */
    fun viewDirection(result: Vector?): Vector = getDirection(result)

    /** Same as [getDirection]. */
    fun getPosition(result: Vector?): Vector = getDirection(result)

    /** The up direction in world axes. */
    fun getUp(result: Vector?): Vector = toWorld(UP, result ?: directionVector(0f, 0f, 0f))

    /** Writes [point] in clip space, divided by w (x and y from -1 to 1 on screen), to [result]. */
    fun project(point: Vector, result: Vector): Vector {
        multiply(viewProjectionMatrix, point, 1f, result)
        result.perspectiveDivide()
        return result
    }

    /** Writes [point] in camera space to [result]. */
    fun transform(point: Vector, result: Vector): Vector = multiply(viewMatrix, point, point.w, result)

    private fun multiply(m: FloatMatrix, v: Vector, w: Float, result: Vector): Vector {
        scratch[0] = v.x
        scratch[1] = v.y
        scratch[2] = v.z
        scratch[3] = w
        Matrix.multiplyMV(scratch, 4, m.data, m.offset, scratch, 0)
        result.set(scratch[4], scratch[5], scratch[6], scratch[7])
        return result
    }

    /**
     * Animates this camera to the pose of [camera] over [duration] with [animationManager];
     * [function] gets whether the animation completed. A new animation of this camera replaces
     * the running one.
     */
    open fun animate(animationManager: AnimationManager, camera: Camera2, duration: Duration, function: (Boolean) -> Unit) {
        val animator = createTransition(camera)
        animator.elapsed = duration.inWholeNanoseconds
        pendingCallback = function
        animator.onFinished = { completed: Boolean ->
            // The callback is cleared before it runs, so a new callback set during the run is
            // not wiped afterwards.
            pendingCallback = null
            function(completed)
        }
        animationManager.putAnimation(getTypeName(), animator)
    }

    fun interpolateTo(animationManager: AnimationManager, camera: Camera2, function: (Boolean) -> Unit) =
        animate(animationManager, camera, DURATION, function)

    companion object {
        val DURATION = 500.milliseconds
        @JvmField
        val ORIGIN = vector3(0f, 0f, 0f)

        /** Camera-space view direction and up, rotated by the camera rotation. */
        val DEFAULT_INTERPOLATOR = directionVector(0f, 0f, -1f)
        val ALT_INTERPOLATOR = directionVector(0f, 1f, 0f)
        private val FORWARD = DEFAULT_INTERPOLATOR
        private val UP = ALT_INTERPOLATOR

        /** [target] in degrees, moved by whole turns to within 180 degrees of [source]. */
        fun shortestAngleRange(source: Float, target: Float): Float =
            target - 360f * Math.round((target - source) / 360f)

        /** Animates [camera] to the pose of [target] with [animationManager] in the default time. */
        fun animate(camera: Camera2, animationManager: AnimationManager, target: Camera2, function: (Boolean) -> Unit) =
            camera.animate(animationManager, target, DURATION, function)
    }
}
