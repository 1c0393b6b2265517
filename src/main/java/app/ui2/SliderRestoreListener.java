/*
 * One-shot layout listener. After the next layout of the view it is attached to, it jumps the
 * slider's pager to a saved position without animation and then schedules a SliderTicker on the
 * slider.
 */
package app.ui2;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.evrivel.realityscan.view.DiscreetSlider;

public final class SliderRestoreListener implements View.OnLayoutChangeListener {
    public final DiscreetSlider slider;
    public final int position;

    public SliderRestoreListener(DiscreetSlider discreetSlider, int i) {
        this.slider = discreetSlider;
        this.position = i;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Removes itself first so that later layouts do not reset the position again.
        view.removeOnLayoutChangeListener(this);
        this.slider.binding.getViewPagerDs().setCurrentItem(this.position, false);
        // Page callbacks raised by the jump run before the ticker; after 600 ms the ticker raises
        // pendingUpdates by one.
        this.slider.postDelayed(new SliderTicker(this.slider, 0), 600);
    }
}
