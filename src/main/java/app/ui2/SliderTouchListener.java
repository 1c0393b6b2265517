/*
 * Callbacks for the start and end of touch tracking on a DiscreetSlider, each given the slider.
 */
package app.ui2;

import com.evrivel.realityscan.view.DiscreetSlider;

public interface SliderTouchListener {

  void onStartTrackingTouch(DiscreetSlider slider);

  void onStopTrackingTouch(DiscreetSlider slider);
}
