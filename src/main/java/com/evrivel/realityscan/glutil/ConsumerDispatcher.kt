package com.evrivel.realityscan.glutil

import app.onboarding.FieldAccessor
import geometry.Vector
import java.util.function.Consumer

/**
 * Kind 0 writes a Vector into a PerspectiveCamera's position. Every other kind hands a Float to a
 * FieldAccessor. A target or value of the wrong type throws ClassCastException.
 */
class ConsumerDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Consumer<Any?> {

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val camera = target as PerspectiveCamera
                val vec = value as Vector
                camera.position.set(vec.x, vec.y, vec.z)
            }
            1 -> {
                (target as FieldAccessor).set(value as Float)
            }
            2 -> {
                (target as FieldAccessor).set(value as Float)
            }
            3 -> {
                (target as FieldAccessor).set(value as Float)
            }
            else -> {
                (target as FieldAccessor).set(value as Float)
            }
        }
    }
}
