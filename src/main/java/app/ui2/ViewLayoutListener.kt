package app.ui2

import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.view.CollapsiblePanelLayout

/**
 * Kind picks both the target type and the action; a kind paired with a different target type
 * throws ClassCastException at the cast. (The carousel and camera-preview layout listeners merged
 * into this class are library internals nothing constructs; they are left out.)
 */
class ViewLayoutListener(val kind: Int, val target: Any) : View.OnLayoutChangeListener {

	override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		when (kind) {
			0 -> {
				val panel = target as CollapsiblePanelLayout
				val oldHeight = oldBottom - oldTop

				// Zero height means not measured yet, so the callback fires only once the panel
				// has a real height that differs from the old bounds.
				if (panel.getHeight() != 0 && panel.getHeight() != oldHeight) {
					val h = panel.onChangeHeight
					if (h != null) {
						h(panel, panel.getHeight().toFloat())
					}
				}
			}

			2 -> {
				val activity = target as ProjectDetailActivity
				val resources = activity.getResources()
				// Square box twice gizmo_width, e.g. a 48px dimension gives 96x96 placed in the
				// top-right corner of the view.
				val size = 2 * resources.getDimensionPixelSize(R.dimen.gizmo_width)
				val container = Rect(0, 0, right - left, bottom - top)
				val gizmoRect = Rect()
				// 53 = Gravity.TOP | Gravity.RIGHT
				Gravity.apply(53, size, size, container, gizmoRect)
				val rendering = activity.binding.selectionView
				// Both lists are cleared first so repeated layouts leave exactly one exclusion
				// rect.
				rendering.excludeRects.clear()
				rendering.excludeRegions.clear()
				activity.binding.selectionView.excludeRects.add(RectF(gizmoRect))
			}

		}
	}
}
