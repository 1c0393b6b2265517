/*
 * Moves the layer by each frame's animated value and, if a callback is set, reports the panel
 * height minus that offset.
 */
package app.ui2

import android.animation.ValueAnimator
import androidx.constraintlayout.helper.widget.Layer
import com.evrivel.realityscan.view.CollapsiblePanelLayout

class PanelAnimationUpdateListener(
	val layer: Layer,
	val heightCallback: Function2<CollapsiblePanelLayout, Float, Unit>?,
	val panel: CollapsiblePanelLayout
) : ValueAnimator.AnimatorUpdateListener {

	override fun onAnimationUpdate(animation: ValueAnimator) {
		val offset = animation.animatedValue as Float
		layer.translationY = offset
		if (heightCallback != null) {
			// Height 400 with offset 150 reports 250.
			heightCallback(panel, panel.height - offset)
		}
	}
}
