package app.onboarding

import android.widget.LinearLayout
import app.list.ViewHolder
import app.views.ChildHelper

/**
 * The adapter reads the title and hint views through binding.
 */
class PickOptionViewHolder(val binding: ChildHelper) : ViewHolder(binding.root as LinearLayout)
