package app.ui2

import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import androidx.camera.view.PreviewView
import app.camera2.DispatchRunnable
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.google.android.gms.internal.mlkit_vision_face_bundled.vb_2
import com.google.android.material.carousel.CarouselLayoutManager

/**
 * Kind picks both the target type and the action; a kind paired with a different target type
 * throws ClassCastException at the cast.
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

			1 -> {
				val manager = target as CarouselLayoutManager
				val oldWidth = oldRight - oldLeft
				val oldHeight = oldBottom - oldTop

				if (right - left != oldWidth || bottom - top != oldHeight) {
					// Posted instead of run inline, so the update runs after the current layout
					// pass finishes.
					view.post(DispatchRunnable(21, manager))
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

			else -> {
				val preview = target as PreviewView
				val oldWidth = oldRight - oldLeft
				val oldHeight = oldBottom - oldTop

				// Runs only when width or height actually changed.
				if (right - left != oldWidth || bottom - top != oldHeight) {
					preview.a()
					vb_2.a()
					preview.getViewPort()
				}
			}
		}
	}
}
