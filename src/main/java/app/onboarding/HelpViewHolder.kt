package app.onboarding

import android.widget.LinearLayout
import app.camera2.MultiRoleHolder
import app.list.ViewHolder

/**
 * The adapter sets icon, title and description through binding.
 */
class HelpViewHolder(val binding: MultiRoleHolder) : ViewHolder(binding.root as LinearLayout)
