/*
 * Switches which one of several collapsible panels is shown, keeping at most one visible and
 * reporting an expansion progress value between 0 and 1 to an optional listener. selectPanel
 * changes the selected index and either swaps visibility at once or, when moving between two
 * panels with animation, launches animateSwitch on the main dispatcher. animateSwitch measures
 * both panels, swaps them with appear and disappear transitions suppressed, and slides the new
 * panel from the height difference back to zero. animatePanel runs a panel's collapse update and
 * its height transition as jobs and waits for both, while each panel's height callback updates
 * progress.
 */
package app.ui2

import android.animation.LayoutTransition
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PanelSwitcher(private val scope: LifecycleCoroutineScope, vararg panels: CollapsiblePanelLayout) {
    val panels: Array<out CollapsiblePanelLayout> = panels
    /**
     * A value of -1 means no panel is selected, and selectedPanel then returns null.
     */
    private var selectedIndex = -1
    /**
     * This holds the last progress sent to the listener, and the height callbacks compare against
     * it so an unchanged value is not sent twice.
     */
    var progress = 0f
    var listener: ((Float)->Unit)? = null

    init {
        require(this.panels.isNotEmpty()) { "At least one panel is required" }
        this.panels.forEachIndexed { index, panel ->
            panel.isVisible = index == selectedIndex
            panel.onChangeHeight = { _, changeOfHeight: Float ->
                // The panel reports only its visible height.
                val originalOffset: Float? = null
                val expectedHeight: Float? = null
                val current = selectedPanel
                when {
                    // Height changes from any panel are judged by the selected panel's state, not
                    // by the panel that reported the change.
                    current != null -> if (current.collapsed) {
                        // A collapsed panel reports 0 only once, and later changes while it stays
                        // collapsed are skipped.
                        if ((listener != null) && progress != 0f) {
                            progress = 0f
                            listener?.invoke(progress)
                        }
                    } else {
                        if (listener != null) {
                            // The ratio is capped at 1, so a change of 30 against an expected
                            // height of 60 gives 0.5, while 90 gives 1.
                            val value =
                                if (expectedHeight != null && expectedHeight != 0f) min(
                                    1f,
                                    changeOfHeight / expectedHeight
                                ) else if (originalOffset != null && originalOffset != 0f) min(
                                    1f,
                                    changeOfHeight / (originalOffset + changeOfHeight)
                                ) else 1f
                            if (value != progress) {
                                progress = value
                                listener?.invoke(progress)
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    val selectedPanel get() = if (selectedIndex >= 0) panels[selectedIndex] else null

    fun selectPanel(index: Int, animate: Boolean) {
        // An index of -1 is allowed and deselects every panel.
        require(index >= -1 && index < panels.size) { "Index out of bounds: $index, bounds: <-1; ${panels.size - 1}>" }

        if (selectedIndex != index) {
            val oldIndex = selectedIndex
            selectedIndex = index
            val oldPanel = if(oldIndex >= 0) panels[oldIndex] else null
            val newPanel = if(index >= 0) panels[index] else null

            // Sliding needs both a panel to leave and a panel to arrive; any other case switches
            // at once.
            if (animate && oldPanel != null && newPanel != null) {
                scope.launch(Dispatchers.Main.immediate) {
                    animateSwitch(oldPanel, newPanel)
                }
            } else {
                oldPanel?.isGone = true
                if (newPanel != null) {
                    newPanel.isVisible = true
                    // This clears any offset left on the panel by an earlier animated switch.
                    newPanel.translationY = 0f
                    progress = 0f
                    scope.launch(Dispatchers.Main.immediate) {
                        animatePanel(newPanel, true, false)
                    }
                } else {
                    // With no panel shown, the listener is told 0 directly.
                    listener?.invoke(0f)
                }
            }
        }
    }

    private suspend fun animateSwitch(oldPanel: CollapsiblePanelLayout, newPanel: CollapsiblePanelLayout) {
        progress = 0f
        // The new panel stays invisible but keeps its layout, so its height can be read before it
        // appears.
        newPanel.isInvisible = true
        animatePanel(oldPanel, false, true)
        val oldPartialHeight = oldPanel.awaitLayerHeight()
        animatePanel(newPanel, false, false)
        val partialHeight = newPanel.awaitLayerHeight()

        // With an old height of 200 and a new one of 120, the difference is -80, so the new panel
        // starts 80 up and slides down into place.
        val difference = partialHeight - oldPartialHeight

        oldPanel.parent.let { container ->
            if (container is ViewGroup) {
                // We need to suppress all layout transitions
                val transitions = intArrayOf(LayoutTransition.APPEARING, LayoutTransition.DISAPPEARING)
                container.layoutTransition?.run {
                    // Only the types that were enabled get disabled, and the finally block turns
                    // them back on even if a visibility change throws.
                    val enabled = transitions.filter { isTransitionTypeEnabled(it) }
                    enabled.forEach { disableTransitionType(it) }
                    try {
                        oldPanel.isGone = true
                        newPanel.isVisible = true
                    } finally {
                        enabled.forEach { enableTransitionType(it) }
                    }
                } ?: run {
                    oldPanel.isGone = true
                    newPanel.isVisible = true
                }
            }
        }

        newPanel.translationY = difference.toFloat()
        newPanel.animate()
            .setUpdateListener { listener?.invoke(progress) }
            .setDuration(100)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .translationY(0f)
            .start()
        animatePanel(newPanel, true, true)
    }

    private suspend fun animatePanel(panel: CollapsiblePanelLayout, expand: Boolean, animate: Boolean) {
        val jobs: MutableList<Job> = mutableListOf()
        // A returned job is awaited below, and when animating, the 50 ms pause delays the start of
        // the height transition.
        panel.updateCollapsed(!expand, animate, false)?.let {
            jobs += it
            if (animate) {
                delay(50.milliseconds)
            }
        }
        
        // Cancelling the earlier height job stops two height animations from running on the same
        // panel at once.
        panel.heightJob?.cancel()
        // Keep a reference to the height animation so that a later call can cancel it
        val heightJob = panel.launchInLifecycle {
            if (animate) {
                delay(30.milliseconds)
            }
            panelTransition(1, panel, !expand, animate)
        }
        panel.heightJob = heightJob
        jobs += heightJob
        // Suspends until both the collapse job and the height job finish, so the next step in
        // animateSwitch sees the settled panel.
        jobs.forEach { it.join() }
    }
}
