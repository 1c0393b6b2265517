package app.ui2

import app.scan.ui.StateConsumer

import com.evrivel.realityscan.view.DiscreetSlider

class SliderCallbackAdapter(val callback: StateConsumer) : SliderTouchListener {
    override fun onStartTrackingTouch(slider: DiscreetSlider) = Unit
    /**
     * Only the value at release is reported, not the values along the drag.
     */
    override fun onStopTrackingTouch(slider: DiscreetSlider) {
        val value = slider.value
        this.callback.accept(value)
    }
}
