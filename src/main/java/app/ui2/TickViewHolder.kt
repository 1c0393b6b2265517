package app.ui2

import android.widget.LinearLayout
import m.p2_2
import n3.w0_2

/**
 * Item view is the same root LinearLayout whose activated state the adapter sets on each bind.
 */
class TickViewHolder(val binding: p2_2) : w0_2(binding.e as LinearLayout)
