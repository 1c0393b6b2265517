/*
 * Holds a row's ItemPickOptionBinding so the adapter can reach its title and hint views.
 */
package app.onboarding

import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.databinding.ItemPickOptionBinding

class PickOptionViewHolder(val binding: ItemPickOptionBinding) : RecyclerView.ViewHolder(binding.root)
