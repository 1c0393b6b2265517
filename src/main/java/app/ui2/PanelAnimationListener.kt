package app.ui2

import android.animation.ValueAnimator

import com.evrivel.realityscan.view.CollapsiblePanelLayout

/**
 * Keeps [PanelSwitcher.progress] in step with the translationY of its [CollapsiblePanelLayout]
 * while the panel animates.
 */
class PanelAnimationListener(val state: PanelSwitcher, val panelLayout: CollapsiblePanelLayout) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Reads the panel's translationY, not the animator's value, so progress follows the
        // panel's actual position.
        state.progress = panelLayout.translationY
    }
}
