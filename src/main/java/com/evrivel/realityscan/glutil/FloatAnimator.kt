package com.evrivel.realityscan.glutil

import java.util.function.Consumer

/** Animates a float from [from] to [to], handing each value to [setter]. */
class FloatAnimator(private val from: Float, private val to: Float, private val setter: Consumer<in Float>) : AbstractAnimator() {
    override fun applyProgress(f: Float) {
        setter.accept(from + (to - from) * f)
    }
}
