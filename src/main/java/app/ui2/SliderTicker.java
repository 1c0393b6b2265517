/*
 * Runnable that increments the slider's pendingUpdates counter by one each time it runs;
 * SliderPageListener reads that counter to decide the fromUser flag and whether to give feedback.
 */
package app.ui2;

import com.evrivel.realityscan.view.DiscreetSlider;

public final class SliderTicker implements Runnable {
    public final DiscreetSlider slider;
    public final int mode;

    public SliderTicker(DiscreetSlider discreetSlider, int mode) {
        this.mode = mode;
        this.slider = discreetSlider;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                slider.pendingUpdates++;
                return;
            default:
                slider.pendingUpdates++;
                return;
        }
    }
}
