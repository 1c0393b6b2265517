package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.evrivel.realityscan.R
import com.evrivel.realityscan.view.DiscreetSlider
import com.google.android.gms.internal.mlkit_vision_face_bundled.hb_2
import m.p2_2
import n3.w0_2
import n3.y_2

/**
 * One tick item per slider value.
 */
class DiscreetSliderTickAdapter(val slider: DiscreetSlider) : y_2() {

	override fun a(): Int {
		return slider.values.size
	}

	override fun e(holder: w0_2, position: Int) {
		val h = holder as TickViewHolder
		with(h.binding) {
			(e as LinearLayout).isActivated = slider.isActivated
			(i as ImageView).setImageResource(slider.tickDrawables[position % slider.tickDrawables.size])
			// A null labels list or entry clears the icon so a recycled holder shows no stale
			// label.
			val labelId = slider.labels?.get(position)
			if (labelId != null) {
				(v as ImageView).setImageResource(labelId)
			} else {
				(v as ImageView).setImageDrawable(null)
			}
		}
	}

	override fun f(parent: ViewGroup, viewType: Int): w0_2 {
		val inflater = LayoutInflater.from(parent.context)
		val id = R.layout.item_discreet_slider_tick
		val tree = false
		// Not attached here; RecyclerView attaches item views itself.
		val rootView = inflater.inflate(id, parent, tree)
		val tickIndex = R.id.imageView_tick
		// Both image views are required; a missing one throws NullPointerException naming its
		// resource.
		val imageTick = hb_2.a(rootView, tickIndex) as ImageView?
		if (imageTick != null) {
			val iconIndex = R.id.imageView_tick_icon
			val imageIcon = hb_2.a(rootView, iconIndex) as ImageView?
			if (imageIcon != null) {
				val binding = p2_2(rootView as LinearLayout, imageTick, imageIcon, 15)
				return TickViewHolder(binding)
			}
			val missingId = iconIndex
			val resName = rootView.getResources().getResourceName(missingId)
			val message = "Missing required view with ID: ".plus(resName)
			throw NullPointerException(message)
		}
		val missingId = tickIndex
		val resName = rootView.getResources().getResourceName(missingId)
		val message = "Missing required view with ID: ".plus(resName)
		throw NullPointerException(message)
	}
}
