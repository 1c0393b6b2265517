package app.scan.callback

import app.ui2.ValueChangeListener

/** A binding that handles its sliders' value changes, told apart by the number each listener carries. */
interface SliderCallback {
    fun onSliderValueChanged(sliderId: Int, value: Float)
}

/** Value listener of a binding class: passes the slider's new value on with the number of the slider. */
class SliderListener(private val callback: SliderCallback, private val sliderId: Int) : ValueChangeListener {
    override fun onValueChanged(value: Float, fromUser: Boolean) {
        callback.onSliderValueChanged(sliderId, value)
    }
}
