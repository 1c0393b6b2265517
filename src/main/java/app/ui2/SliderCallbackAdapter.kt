/*
 * Forwards a DiscreetSlider's value to a Consumer only when a drag ends, and ignores the start of
 * a touch.
 */
package app.ui2

import java.util.function.Consumer

import com.evrivel.realityscan.view.DiscreetSlider

class SliderCallbackAdapter(val callback: Consumer<Float>) : SliderTouchListener {
    override fun onStartTrackingTouch(slider: DiscreetSlider) = Unit
    override fun onStopTrackingTouch(slider: DiscreetSlider) {
        val value = slider.value
        this.callback.accept(value)
    }
}
