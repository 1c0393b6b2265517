/*
 * Pressed is true between a slider's start-tracking and stop-tracking callbacks.
 */
package app.ui2

import com.evrivel.realityscan.view.DiscreetSlider

class SliderTouchState : SliderTouchListener {
	var pressed = false

	override fun onStartTrackingTouch(slider: DiscreetSlider) {
		pressed = true
	}

	override fun onStopTrackingTouch(slider: DiscreetSlider) {
		pressed = false
	}
}
