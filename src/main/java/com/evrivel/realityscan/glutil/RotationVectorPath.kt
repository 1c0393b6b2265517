package com.evrivel.realityscan.glutil

import geometry.FloatMatrix
import geometry.Vector
import org.joml.Matrix4f
import org.joml.Quaternionf

class RotationVectorPath(fromRotation: FloatMatrix, toRotation: FloatMatrix, vararg vectors: Vector) {

	val vectors = vectors
	/** The two rotations as quaternions, the interpolated one and its matrix form (JOML). */
	val startRotation: Quaternionf = Matrix4f().set(fromRotation.data, fromRotation.offset).getNormalizedRotation(Quaternionf())
	val endRotation: Quaternionf = Matrix4f().set(toRotation.data, toRotation.offset).getNormalizedRotation(Quaternionf())
	val interpolated = Quaternionf()
	val interpolatedMatrix = Matrix4f()
	/**
	 * A new matrix, so writing it leaves both input rotations unchanged.
	 */
	val rotation = FloatMatrix()

}
