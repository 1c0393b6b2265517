/*
 * Turns ViewPager2 page callbacks into slider value events. Each scroll or selection maps the page
 * position to an entry of the slider's values array, notifies every registered
 * ValueChangeListener, and rewrites the label when a text transformer is set. Listeners receive
 * fromUser as true only while the slider's pendingUpdates counter is above zero, and haptic
 * feedback on a page change uses the same gate.
 */
package app.ui2;

import android.widget.TextView;

import com.evrivel.realityscan.view.DiscreetSlider;

import java.util.Iterator;

import kotlin.collections.ArraysKt;

import androidx.viewpager2.widget.ViewPager2;

public final class SliderPageListener extends ViewPager2.OnPageChangeCallback {
    public final DiscreetSlider slider;
    /**
     * Last page index seen by onPageScrolled; it starts at 0 and makes feedback fire once per page
     * crossing rather than on every scroll frame.
     */
    public int lastPosition;

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int i;
        if (this.lastPosition != position) {
            this.lastPosition = position;
            // Feedback needs vibration enabled and pendingUpdates above zero; lastPosition is
            // updated even when either condition fails.
            if (this.slider.getVibrate() && (i = this.slider.pendingUpdates) > 0) {
                this.slider.helper.performFeedback();
            }
        }
        // Rounds the fractional scroll position to the nearest page: position 2 with offset 0.6
        // gives round(2.6) = 3, while offset 0.4 gives 2. An index outside the array yields null
        // and skips notification.
        Float p = ArraysKt.getOrNull(this.slider.values, Math.round(position + positionOffset));
        if (p != null) {
            float floatValue = p.floatValue();
            // fromUser comes from the pendingUpdates counter, not from the scroll event itself.
            boolean z = this.slider.pendingUpdates > 0;
            Iterator it = this.slider.listeners.iterator();
            while (it.hasNext()) {
                ((ValueChangeListener) it.next()).onValueChanged(floatValue, z);
            }
        }
        LabelFormatter textTransformer = this.slider.getTextTransformer();
        // Without a transformer the label is left as it is; listeners have already been notified
        // by this point.
        if (textTransformer == null) {
            return;
        }
        TextView textView = this.slider.binding.getLabel();
        Float p2 = ArraysKt.getOrNull(this.slider.values, Math.round(position + positionOffset));
        // An index outside the array sets the label's text to null.
        textView.setText(p2 != null ? textTransformer.format(p2.floatValue()) : null);
    }

    @Override
    public final void onPageSelected(int position) {
        // Uses the settled page index as is, without rounding.
        Float p = ArraysKt.getOrNull(this.slider.values, position);
        if (p != null) {
            float floatValue = p.floatValue();
            boolean z = this.slider.pendingUpdates > 0;
            Iterator it = this.slider.listeners.iterator();
            while (it.hasNext()) {
                ((ValueChangeListener) it.next()).onValueChanged(floatValue, z);
            }
        }
        LabelFormatter textTransformer = this.slider.getTextTransformer();
        if (textTransformer == null) {
            return;
        }
        TextView textView = this.slider.binding.getLabel();
        Float p2 = ArraysKt.getOrNull(this.slider.values, position);
        textView.setText(p2 != null ? textTransformer.format(p2.floatValue()) : null);
    }

    public SliderPageListener(DiscreetSlider discreetSlider) {
        this.slider = discreetSlider;
    }
}
