/*
 * Orthographic camera that stores a look-at center, an offset from the center to the eye, an up
 * vector and a scale that sets the visible width. updateLookAt rebuilds the view matrix from the
 * first three. updateProjection rebuilds the orthographic matrix from the scale, aspect ratio and
 * clip planes; pan, zoom, setScale and setFrustum each end in one of these two. createTransition
 * builds a CameraSlerpAnimation that drives this camera's own updateLookAt and updateProjection
 * each frame. Several methods share the tempVectors scratch slots, so the order in which they read
 * and write them matters.
 */
package com.evrivel.realityscan.glutil

import android.opengl.Matrix
import app.animation.AnimationManager
import app.collect.directionVector
import app.collect.lineIntersectionPoints
import app.collect.vector3
import geometry.Vector
import kotlin.time.Duration

open class OrthoCamera : Camera2() {
    @JvmField
    public val center: Vector = vector3(0.0f, 0.0f, 0.0f)

    @JvmField
    public val cameraOffset: Vector = directionVector(0.0f, 0.0f, 0.0f)

    @JvmField
    public val up: Vector = directionVector(0.0f, 0.0f, 0.0f)

    /**
     * Visible width in world units. The visible height is scale / aspectRatio.
     */
    @JvmField
    public var scale: Float = 1.0f

    /** The eye position, center + cameraOffset. */
    val position: Vector
        get() = vector3(0f, 0f, 0f).also { center.add(cameraOffset, it) }

    @JvmField
    public var aspectRatio: Float = 1.0f

    @JvmField
    public var nearPlane: Float = 0.001f

    @JvmField
    public var farPlane: Float = 100.0f

    @JvmField
    public val lazyTypeName = lazy { "OrthoCamera#" + hashCode() }

    final override fun animate(
        animManager: AnimationManager,
        camera: Camera2,
        duration: Duration,
        function: (Boolean) -> Unit
    ) {
        super.animate(animManager, camera, duration) { success ->
            // On failure the camera is restored from camera before the callback runs, so the
            // callback always sees the restored camera.
            if (!success) {
                setFromCamera(camera, null)
            }
            function(success)
        }
    }

    override fun setFromCamera(camera: Camera2, center: Vector?) {
        when (camera) {
            is OrthoCamera -> {
                super.setFromCamera(camera, center)
                camera.center.copyTo(this.center)
                camera.cameraOffset.copyTo(cameraOffset)
                camera.up.copyTo(up)
                scale = camera.scale
                aspectRatio = camera.aspectRatio
                nearPlane = camera.nearPlane
                farPlane = camera.farPlane
            }
            is PerspectiveCamera -> {
                val temps = this.tempVectors
                val direction = camera.getPosition(temps[0])
                val cameraUp = camera.getUp(temps[1])
                val cameraPosition = camera.position
                // cDist is the distance from the perspective camera to the given center, or to the
                // origin when center is null. The new look-at center is placed that far along
                // direction.
                val cDist = cameraPosition.distanceTo(center ?: Vector.ZERO)
                val lookCenter = temps[2]
                lookCenter.setAlongDirection(cameraPosition, direction, cDist)
                // The offset points back along direction by farPlane / 3, for example 33.3 units'
                // worth for farPlane 100. It lives in temps[0], which updateLookAt copies before
                // reusing that slot for the eye.
                direction.scale(-farPlane / 3)
                this.refreshMatrices()
                this.updateLookAt(lookCenter, direction, cameraUp)
                // The scale is cDist divided by the perspective projection's m11 entry: cDist 10
                // and m11 2 give 5. setScale floors the result at 0.001.
                this.setScale(cDist / camera.projectionMatrix.m11)
            }
            is FlyCamera -> {
                super.setFromCamera(camera, center)
            }
            else -> {
                throw NoWhenBranchMatchedException()
            }
        }
    }

    override fun copy(): Camera2 {
        // Returns a fresh instance from newCamera with default fields. newCamera is open, so a
        // subclass can return its own type.
        return newCamera()
    }

    open fun newCamera(): OrthoCamera {
        return OrthoCamera()
    }

    final override fun getTypeName(): String {
        return lazyTypeName.value
    }

    final override fun createTransition(camera: Camera2): AbstractAnimator {
        if (camera !is OrthoCamera) {
            throw RuntimeException("Camera animation does not support animating to a different camera type")
        } else {
            val endCenter = camera.center
            val endUp = camera.up
            val endOffset = camera.cameraOffset
            val center = this.center
            val offset = this.cameraOffset
            // Takes the pair of points from lineIntersectionPoints for the two view lines, each a
            // center and its offset. When null comes back, the two centers serve as the ends of
            // the path.
            var intersection = lineIntersectionPoints(
                center,
                offset,
                endCenter,
                endOffset,
                null,
            )
            if(intersection == null) {
                intersection = Pair(center, endCenter)
            }

            val intersectionA = intersection.component1()
            val intersectionB = intersection.component2()

            val pointsEqual = Vector.approxEquals(intersectionA, intersectionB)
            intersectionA.toString()
            if (!pointsEqual) {
                intersectionB.toString()
            }

            val offsetEqual = Vector.approxEquals(offset, endOffset)
            offset.toString()
            if (!offsetEqual) {
                endOffset.toString()
            }

            val up = this.up
            val upEqual = Vector.approxEquals(up, endUp)
            up.toString()
            if (!upEqual) {
                endUp.toString()
            }

            // The center path starts at A and runs along B - A.
            val positionPair = intersectionA to directionVector(0f, 0f, 0f).apply { setBetween(intersectionA, intersectionB) }
            val rotationPair = RotationVectorPath(
                this.getVectors(),
                camera.getVectors(),
                DEFAULT_INTERPOLATOR,
                ALT_INTERPOLATOR
            )
            val interpolatedCenter = directionVector(0.0f, 0.0f, 0.0f)
            val endVector = directionVector(0.0f, 0.0f, 0.0f)
            val startVector = directionVector(0.0f, 0.0f, 0.0f)
            // The offset lengths are the eye's distance from the center at each end; the animation
            // blends between them.
            val startScale = offset.length()
            val endScale = endOffset.length()
            // endCamera is this camera, so playing the animation changes it in place toward the
            // other camera's state.
            return CameraSlerpAnimation(
                positionPair,
                interpolatedCenter,
                rotationPair,
                startVector,
                endVector,
                startScale,
                endScale,
                this,
                this.scale,
                camera.scale
            )
        }
    }

    final override fun pan(offset: Vector) {
        // A zero offset returns early, skipping the matrix refresh and the look-at rebuild.
        if (!offset.isZero) {
            this.refreshMatrices()
            val temps = tempVectors
            // The transformed offset lands in temps[0]. It must be added to center before
            // updateLookAt runs, because updateLookAt overwrites temps[0] with the eye.
            this.transformDelta(offset, temps[0])
            val delta = temps[0]
            val center = this.center
            center.add(delta, center)
            this.updateLookAt(center, this.cameraOffset, this.up)
        }
    }

    final override fun zoom(delta: Float) {
        if (delta != 0.0f) {
            // A positive delta shrinks the visible width. For example, scale 1 and delta 2 give
            // -1, which setScale raises to 0.001.
            this.setScale(this.scale - delta)
        }
    }

    fun setScale(scale: Float) {
        val newScale = Math.max(0.001f, scale)
        if (newScale != this.scale) {
            this.refreshMatrices()
            this.updateProjection(newScale)
        }
    }

    fun updateProjection(scale: Float) {
        this.scale = scale
        val x = -scale
        val y = scale
        val z = x / this.aspectRatio
        val top = y / this.aspectRatio
        val projMat = this.projectionMatrix
        // The bounds are centered on zero. For example, scale 4 and aspect 2 give left -2, right
        // 2, bottom -1 and top 1.
        val halfX = x / 2.0f
        val halfY = y / 2.0f
        Matrix.orthoM(
            projMat.data,
            projMat.offset,
            halfX,
            halfY,
            z / 2.0f,
            top / 2.0f,
            this.nearPlane,
            this.farPlane
        )
    }

    fun updateLookAt(center: Vector, offset: Vector, up: Vector) {
        // The fields are copied before temps[0] is written, so offset or up may be temps[0].
        // center must not be, because the eye is written there before center is read.
        center.copyTo(this.center)
        offset.copyTo(this.cameraOffset)
        up.copyTo(this.up)
        val temps = this.tempVectors
        val eye = temps[0]
        // The eye is center + offset; setLookAtM places the eye there, looking at center with the
        // given up vector.
        center.add(offset, eye)
        val cam2Mat = this.viewMatrix
        Matrix.setLookAtM(
            cam2Mat.data,
            cam2Mat.offset,
            eye.x,
            eye.y,
            eye.z,
            center.x,
            center.y,
            center.z,
            up.x,
            up.y,
            up.z
        )
    }

    final override fun toString(): String {
        val lookingAt = this.getPosition(tempVectors[4])
        return "OrthoCamera center ${this.center} with offset ${this.cameraOffset} looking at $lookingAt up ${this.up} scale ${this.scale}"
    }

    fun setFrustum(width: Float, height: Float, near: Float, far: Float) {
        // A height of zero makes this infinite or NaN under float division. The projection is
        // rebuilt with the current scale so the new aspect ratio and clip planes take effect at
        // once.
        this.aspectRatio = width / height
        this.nearPlane = near
        this.farPlane = far
        this.refreshMatrices()
        this.updateProjection(this.scale)
    }
}
