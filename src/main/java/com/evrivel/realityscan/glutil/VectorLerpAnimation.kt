package com.evrivel.realityscan.glutil

import app.collect.vector3
import geometry.Vector
import java.util.function.Consumer

/**
 * Linear interpolation between two [Vector] values; every progress update writes the
 * interpolated vector to the setter.
 */
class VectorLerpAnimation(
	from: Vector,
	to: Vector,
	private val setter: Consumer<in Vector>
) : AbstractAnimator() {

	private val range = from to to
	/**
	 * Reused on every update, so the setter always receives this same instance.
	 */
	private val result = vector3(0.0f, 0.0f, 0.0f)

	override fun applyProgress(progress: Float) {
		result.set(
			range.first.x + (range.second.x - range.first.x) * progress,
			range.first.y + (range.second.y - range.first.y) * progress,
			range.first.z + (range.second.z - range.first.z) * progress
		)

		setter.accept(result)
	}
}
