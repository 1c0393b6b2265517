package com.evrivel.realityscan.glutil

import geometry.FloatMatrix
import geometry.Vector
import transition.Transition

class RotationVectorPath(fromRotation: FloatMatrix, toRotation: FloatMatrix, vararg vectors: Vector) {

	val vectors = vectors
	val interpolator = Transition(fromRotation, toRotation)
	/**
	 * A new matrix, so writing it leaves both input rotations unchanged.
	 */
	val rotation = FloatMatrix()

}
