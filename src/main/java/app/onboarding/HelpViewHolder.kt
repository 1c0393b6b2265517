/*
 * Holds a row's ItemHelpBinding so the adapter can fill its views when binding.
 */
package app.onboarding

import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.databinding.ItemHelpBinding

class HelpViewHolder(val binding: ItemHelpBinding) : RecyclerView.ViewHolder(binding.root)
