/*
 * Keeps the tick item binding so binds reach its views directly.
 */
package app.ui2

import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.databinding.ItemDiscreetSliderTickBinding

class TickViewHolder(val binding: ItemDiscreetSliderTickBinding) : RecyclerView.ViewHolder(binding.root)
