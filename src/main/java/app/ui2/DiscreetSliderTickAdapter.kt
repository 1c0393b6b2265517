/*
 * Supplies one tick item per slider value to a RecyclerView. Each bind copies the slider's
 * activated state, picks a tick drawable by position, and sets the value's label as the icon's
 * content description.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.evrivel.realityscan.R
import com.evrivel.realityscan.view.DiscreetSlider
import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.databinding.ItemDiscreetSliderTickBinding

class DiscreetSliderTickAdapter(val slider: DiscreetSlider) : RecyclerView.Adapter<TickViewHolder>() {

	override fun getItemCount(): Int {
		return slider.values.size
	}

	override fun onBindViewHolder(holder: TickViewHolder, position: Int) {
		val h = holder
		with(h.binding) {
			root.isActivated = slider.isActivated
			// The modulo cycles the drawables: with 3 drawables, position 4 gets index 1. An empty
			// tickDrawables list throws ArithmeticException.
			imageViewTick.setImageResource(slider.tickDrawables[position % slider.tickDrawables.size])
			// The label is looked up by value, not by position. It is null when position is past
			// values or labels is null.
			val label = slider.values.getOrNull(position)?.let { slider.labels?.get(it) }
			// The icon is cleared on every bind so a recycled holder keeps no earlier image.
			imageViewTickIcon.setImageDrawable(null)
			imageViewTickIcon.contentDescription = label
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TickViewHolder {
		// Not attached here; RecyclerView attaches item views itself. Both image views are
		// required; a missing one throws NullPointerException naming its resource.
		val binding = ItemDiscreetSliderTickBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return TickViewHolder(binding)
	}
}
