/*
 * Starts a panel's collapse or expand animation. Mode 0 passes 0 or 180 for the expand button by
 * collapsed state, then animates the bottom controls with the panel's height callback. Other modes
 * animate the top bar with no callback.
 */
package app.ui2

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.helper.widget.Layer
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2

suspend fun panelTransition(mode: Int, panel: CollapsiblePanelLayout, collapsed: Boolean, animated: Boolean) {
	when (mode) {
		0 -> {
			val binding = panel.binding
			c1_2.d(binding.expandButton, if (collapsed) 0.0f else 180.0f)
			CollapsiblePanelLayout.animateTranslation(
				panel, binding.bottomControls, binding.dummy, binding.expandButton, collapsed, animated, panel.onChangeHeight
			)
		}

		else -> {
			val binding = panel.binding
			CollapsiblePanelLayout.animateTranslation(
				panel, binding.topBar, binding.dummy, binding.container, !collapsed, animated, null
			)
		}
	}
}
