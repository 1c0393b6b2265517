package app.scene

import com.evrivel.realityscan.glutil.ConsumerDispatcher
import com.evrivel.realityscan.glutil.FloatAnimator

/** Callbacks of [SceneRenderingBase], selected by [kind]. */
internal class SceneCallback(internal val kind: Int, private val owner: SceneRenderingBase) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            0 -> {
                p1 as Boolean
                // Clamped at zero, so an extra finish callback cannot drive the count negative.
                owner.animatingBoundingBoxCount = Math.max(0, owner.animatingBoundingBoxCount - 1)
                return Unit
            }
            1 -> {
                p1 as Boolean
                owner.dirty = true
                return Unit
            }
            else -> {
                val targetAlpha = p1 as Float
                val gridRenderer = owner.gridRenderer
                val animationManager = owner.animationManager
                // Animates the grid alpha from its current value to the target
                val animator = FloatAnimator(gridRenderer.lineAlpha, targetAlpha, ConsumerDispatcher(3, gridRenderer::lineAlpha))
                // One fixed grid key, so each call replaces any running grid alpha animation.
                animationManager.putAnimation("grid.alpha", animator)
                return animator
            }
        }
    }
}
