/*
 * Wraps one ProjectDetailActivity action as a single-argument function, with kind choosing the
 * action. Kind 0 moves the tool layer by the negated Float, and kind 1 passes a MotionEvent to the
 * renderer's touch handler. Every other kind treats the argument as a nullable Throwable and
 * clears one or two busy flags in the activity's state. A wrong argument type for the kind throws
 * ClassCastException.
 */
package app.project.ui

import android.view.MotionEvent
import com.evrivel.realityscan.project.ProjectDetailActivity

class ProjectDetailCallback(
    @JvmField val activity: ProjectDetailActivity,
    // Selects which callback this instance performs.
    @JvmField val kind: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val translationY = value as Float
                // A value of 120f sets the tool layer's translationY to -120, moving it up by the
                // same amount.
                activity.binding.toolLayer.translationY = (-translationY)
                Unit
            }

            1 -> {
                val event = value as MotionEvent
                // Only kind 1 returns something other than Unit: the caller gets whatever
                // handleTouch returns.
                activity.rendering.handleTouch(event)
            }

            2 -> {
                val e = value as Throwable?
                activity.state.meshToolsWorking = false
                Unit
            }

            3 -> {
                val e = value as Throwable?
                activity.state.modelCropping = false
                Unit
            }

            4 -> {
                val e = value as Throwable?
                activity.state.meshToolsWorking = false
                // Kind 4 is the only branch that also turns meshTools off, not just
                // meshToolsWorking.
                activity.state.meshTools = false
                Unit
            }

            5 -> {
                val e = value as Throwable?
                activity.state.meshToolsWorking = false
                Unit
            }

            6 -> {
                val e = value as Throwable?
                activity.state.meshToolsWorking = false
                Unit
            }

            7 -> {
                val e = value as Throwable?
                activity.state.meshToolsWorking = false
                Unit
            }

            8 -> {
                val e = value as Throwable?
                activity.state.modelRestoring = false
                Unit
            }

            9 -> {
                val e = value as Throwable?
                activity.state.meshToolsWorking = false
                Unit
            }

            else -> {
                // Any kind above 9, or any negative kind, lands here and clears modelLoading.
                val e = value as Throwable?
                activity.state.modelLoading = false
                Unit
            }
        }
    }
}
