package app.scene

import android.view.animation.AccelerateDecelerateInterpolator
import com.evrivel.realityscan.glutil.AbstractAnimator
import kotlin.time.Duration.Companion.milliseconds

/** Runs a show or hide animation when one is pending. */
class ToggleAnimator(initialShown: Boolean, val createAnimation: (Float) -> Any) {
    var shown = initialShown
    var targetShown = initialShown
    var pending = false

    /** Starts the pending animation towards [targetShown]. */
    fun start() {
        // Clearing the flag means repeated calls start only one animation per request.
        if (!pending) return
        pending = false
        val end: Float
        if (targetShown) {
            // A show sets shown right away so the fade-in is visible, while a hide leaves it true
            // until the animation finishes.
            shown = true
            end = 1f
        } else {
            end = 0f
        }
        // End alpha 0 hides on finish
        val animator = createAnimation(end) as AbstractAnimator
        if (!targetShown) {
            animator.onFinished = {
                shown = false
            }
        }
        animator.interpolator = INTERPOLATOR
        animator.elapsed = DURATION.inWholeNanoseconds
    }

    companion object {
        val DURATION = 100.milliseconds
        val INTERPOLATOR = AccelerateDecelerateInterpolator()
    }
}
