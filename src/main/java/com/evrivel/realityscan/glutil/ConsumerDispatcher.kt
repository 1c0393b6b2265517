package com.evrivel.realityscan.glutil

import geometry.Vector
import java.util.function.Consumer
import kotlin.reflect.KMutableProperty0

/**
 * Kind 0 writes a Vector into a PerspectiveCamera's position. Every other kind hands a Float to a
 * Float property. A target or value of the wrong type throws ClassCastException.
 */
class ConsumerDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Consumer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val camera = target as PerspectiveCamera
                val vec = value as Vector
                camera.position.set(vec.x, vec.y, vec.z)
            }
            1 -> {
                (target as KMutableProperty0<Float>).set(value as Float)
            }
            2 -> {
                (target as KMutableProperty0<Float>).set(value as Float)
            }
            3 -> {
                (target as KMutableProperty0<Float>).set(value as Float)
            }
            else -> {
                (target as KMutableProperty0<Float>).set(value as Float)
            }
        }
    }
}
