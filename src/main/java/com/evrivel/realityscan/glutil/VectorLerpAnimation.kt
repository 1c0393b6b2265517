package com.evrivel.realityscan.glutil

import app.collect.ProviderHub
import geometry.Vector
import range.ValueRange

/**
 * Linear interpolation between two [Vector] values; every progress update writes the
 * interpolated vector to the setter.
 */
class VectorLerpAnimation(
	from: Vector,
	to: Vector,
	private val setter: ConsumerDispatcher<Vector>
) : AbstractAnimator() {

	private val range = ValueRange(from, to)
	/**
	 * Reused on every update, so the setter always receives this same instance.
	 */
	private val result = ProviderHub.vector3(0.0f, 0.0f, 0.0f)

	override fun applyProgress(progress: Float) {
		result.lerp(range.start, range.end, progress)

		setter.accept(result)
	}
}
