/*
 * Models a perspective camera from an eye position and pitch, yaw and roll angles. updateMatrix
 * builds the view matrix straight from these fields, while rotationMatrix is rebuilt only by
 * updateRotationMatrix, so code that changes the angles must call it to keep the two in step.
 * translate, dolly and rotateAround move the eye through the inherited tempDirs scratch vectors
 * and call markDirty first. setFromCamera copies state from other camera kinds, and
 * createTransition builds an animator toward another perspective camera.
 */
package com.evrivel.realityscan.glutil

import android.opengl.Matrix
import com.google.android.gms.internal.mlkit_vision_face_bundled.p0_2
import geometry.FloatMatrix
import geometry.Vector
import kotlin.math.abs
import app.collect.directionVector
import app.collect.lineIntersectionParams
import app.collect.vector3

class PerspectiveCamera()  : Camera2() {
    val type = lazy {
        "Perspective"
    }

    val position: Vector = vector3(0f, 0f, 0f) //position vector
    var pitch: Float = 0f
    var yaw: Float = 0f
    var roll: Float = 0f

    // Both matrices share one backing array
    @JvmField
    val rotationMatrix: FloatMatrix
    val transposedMatrix: FloatMatrix

    /**
     * rotationMatrix takes floats 0 to 15 of the 32 and transposedMatrix floats 16 to 31, so
     * writing one never touches the other.
     */
    init {
        val storage = FloatArray(32)
        rotationMatrix = FloatMatrix(storage, 0).apply {
            setIdentity()
        }
        transposedMatrix = FloatMatrix(storage, 16)
    }

    override fun getTypeName(): String = type.value
    override fun toString(): String {
        // The direction is turned into a string before getUp reuses tempDirs[4], so its text is
        // not overwritten.
        val lookingAt = getDirection(tempDirs[4]).toString()
        val up = getUp(tempDirs[4])
        return "PerspectiveCamera at $position/$pitch/$yaw/$roll looking at $lookingAt up $up"
    }

    override fun copy(): Camera2 = PerspectiveCamera()

    override fun setFromCamera(camera: Camera2, target: Vector?) {
        when(camera) {
            is PerspectiveCamera -> {
                super.setFromCamera(camera, target)
                // Copying rotationMatrix directly means no updateRotationMatrix call is needed in
                // this branch.
                camera.position.copyTo(position)
                pitch = camera.pitch
                yaw = camera.yaw
                roll = camera.roll
                camera.rotationMatrix.copyTo(rotationMatrix)
            }
            is OrthoCamera -> {
                val dir = camera.getDirection(tempDirs[0])
                // The eye is set back from the ortho center against the view direction by m11
                // times scale; with m11 = 2 and scale = 3 it lands 6 units behind the center.
                position.setAlongDirection(camera.center, dir, -(projectionMatrix.m11 * camera.scale))

                val angles = p0_2.b(camera.getRotationMatrix())
                markDirty()
                pitch = angles.pitch
                yaw = angles.yaw
                roll = angles.roll

                // The angles were just replaced, so rotationMatrix must be rebuilt from them.
                updateRotationMatrix()
            }
            is FlyCamera -> super.setFromCamera(camera, target)
        }
    }

    override fun createTransition(camera: Camera2): AbstractAnimator {
        if (camera is PerspectiveCamera) {
            val other = camera
            val otherPos = other.position

            // Comparison results are unused
            val samePosition = Vector.approxEquals(position, otherPos)
            position.toString()
            if (!samePosition) otherPos.toString()
            val sameRotation = abs(pitch - other.pitch) < 0.001f && abs(yaw - other.yaw) < 0.001f && abs(roll - other.roll) < 0.001f

            val dirA = getDirection(null)
            val dirB = camera.getDirection(null)
            val linePoints = lineIntersectionParams(position, dirA, otherPos, dirB)

            // With no intersection parameters for the two view rays, only the position is
            // interpolated and the angles stay as they are.
            if (linePoints == null) {
                return VectorLerpAnimation(position, otherPos) {
                    it.copyTo(position)
                }
            }

            val srcPitch = pitch
            val srcYaw = yaw
            val srcRoll = roll
            // Each delta is the target angle returned by shortestAngleRange minus the source
            // angle, so the animator adds a fraction of it to the start value.
            val deltaPitch = shortestAngleRange(srcPitch, other.pitch) - srcPitch
            val deltaYaw = shortestAngleRange(srcYaw, other.yaw) - srcYaw
            val deltaRoll = shortestAngleRange(srcRoll, other.roll) - srcRoll

            val a = vector3(0f, 0f, 0f)
            val b = vector3(0f, 0f, 0f)

            // a and b are the points on each camera's view ray at the parameters returned for that
            // ray, and dir runs from a to b.
            a.setAlongDirection(position, dirA, linePoints.first)
            b.setAlongDirection(otherPos, dirB, linePoints.second)

            val dir = directionVector(0f, 0f, 0f).apply {
                setBetween(a, b)
            }
            val mid = vector3(0f, 0f, 0f)
            return PositionAnimator(this, srcPitch, deltaPitch, srcYaw, deltaYaw, srcRoll, deltaRoll, mid, a, dir, linePoints)
        } else {
            // Only perspective-to-perspective transitions are supported; any other target type
            // throws.
            throw RuntimeException("Camera animation does not support animating to a different camera type")
        }
    }

    override fun updateMatrix() {
        matrix.apply {
            setIdentity()
            // Applying -pitch about X, -roll about Z, then -yaw about Y gives the inverse of R = Y
            // * Z * X, and the final translation by -position turns world points into eye space.
            rotate(-pitch, 1f, 0f, 0f)
            rotate(-roll, 0f, 0f, 1f)
            rotate(-yaw, 0f, 1f, 0f)

            android.opengl.Matrix.translateM(data, offset, -position.x, -position.y, -position.z)
        }

        super.updateMatrix()
    }

    override fun getRotationMatrix(): FloatMatrix {
        return rotationMatrix
    }

    override fun translate(delta: Vector) {
        // A zero delta returns before markDirty, so the camera is not marked changed.
        if (delta.isZero)
            return

        markDirty()
        // delta converted to world coordinates
        val worldDelta = tempDirs[0]
        // delta is given in the camera's own frame and is turned into world axes before being
        // added to the eye.
        toWorld(delta, worldDelta)
        position.add(worldDelta, position)
    }

    override fun dolly(moveCenter: Float) {
        if (moveCenter == 0f)
            return

        markDirty()
        val cmdDir = tempDirs[0]
        getDirection(cmdDir)
        // The eye moves moveCenter units along the current view direction; a negative value moves
        // it the other way.
        position.setAlongDirection(position, cmdDir, moveCenter)
    }

    fun updateRotationMatrix() {
        // R = Y * Z * X
        val pitch = pitch
        val yaw = yaw
        val roll = roll

        rotationMatrix.apply {
            setIdentity()
            rotate(yaw, 0f, 1f, 0f)
            rotate(roll, 0f, 0f, 1f)
            rotate(pitch, 1f, 0f, 0f)
        }
    }

    /**
     * Keeps the pivot fixed in the camera's view while the angles change: the pivot's offset is
     * taken into the camera frame with the old rotation, brought back out with the new one, and
     * the eye is placed that far from the pivot. For example, a pivot 5 units straight ahead stays
     * 5 units straight ahead after any yaw change.
     */
    fun rotateAround(pitchDelta: Float, yawDelta: Float, rollDelta: Float, pivot: Vector) {
        // Rotating around pivot
        if (pitchDelta != 0f || yawDelta != 0f || rollDelta != 0f) {
            markDirty()
            // dir2pivot = pivot point position relative to eye
            val dir2pivot = tempDirs[0]
            dir2pivot.setBetween(position, pivot)



            // localDir2pivot = pivot point direction in local camera coordinate frame
            val localDir2pivot = tempDirs[1]

            // R is rotation matrix
            // Local coordinate frame vector:  pl = transpose(R) pw
            // World coordinate frame vector:  pw = R pl

            transposedMatrix.apply {
                // The transpose serves as the inverse because R is built only from rotations.
                Matrix.transposeM(data, offset, rotationMatrix.data, rotationMatrix.offset)
                multiplyVector(dir2pivot, localDir2pivot)
            }


            // Do rotation in local coordinate frame

            val newPitch = pitch + pitchDelta
            val newYaw = yaw + yawDelta
            val newRoll = roll + rollDelta
            markDirty()
            pitch = newPitch
            yaw = newYaw
            roll = newRoll
            updateRotationMatrix()


            // newDir2pivot = pivot point direction in world coordinate frame after rotation
            val newDir2pivot = tempDirs[2]
            rotationMatrix.multiplyVector(localDir2pivot, newDir2pivot)



            // Updating eye position using new camera rotated camera position.
            position.setAlongDirection(pivot, newDir2pivot, -1f)
        }
    }

}
