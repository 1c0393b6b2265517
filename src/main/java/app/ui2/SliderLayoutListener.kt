/*
 * Re-centres slider ticks when the width changes. It pads the recycler on both sides, decrements
 * the pending update count, and re-selects the current page. It does this at once if the ViewPager
 * is laid out, or on its next layout.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evrivel.realityscan.view.DiscreetSlider

class SliderLayoutListener(
	val slider: DiscreetSlider,
	val recycler: RecyclerView
) : View.OnLayoutChangeListener {

	override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		val width = right - left
		val oldWidth = oldRight - oldLeft
		// Height-only changes and repeat layouts are ignored.
		if (width == oldWidth) {
			return
		}
		val tickSize = slider.tickSize
		val binding = slider.binding
		// Width 1000 and tickSize 100 give 450 px per side, so the first and last ticks can reach
		// the centre.
		val paddingPx = ((width - tickSize) / 2).toInt()
		val pending = slider.pendingUpdates
		if (pending > 0) {
			slider.pendingUpdates = pending - 1
		}
		val viewPager = binding.viewPagerDs
		val currentItem = viewPager.currentItem
		recycler.setPadding(paddingPx, 0, paddingPx, 0)
		// The page is re-set without animation only when layout is current. Otherwise the restore
		// listener does it after the next layout.
		if (viewPager.isLaidOut && !viewPager.isLayoutRequested) {
			viewPager.setCurrentItem(currentItem, false)
			slider.postDelayed(SliderTicker(slider, 0), 600L)
		} else {
			viewPager.addOnLayoutChangeListener(SliderRestoreListener(slider, currentItem))
		}
	}
}
