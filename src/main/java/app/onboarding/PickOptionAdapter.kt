/*
 * Shows a single-choice list of options, each row with a title and a hint. A row tap goes through
 * pick, which records the option's id and rebinds every row so only the matching one is marked
 * selected with a checkmark. It then reports the id through onOptionSelected.
 */
package app.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ItemPickOptionBinding

class PickOptionAdapter(
    val options: Array<Option>,
    val onOptionSelected: (Int?) -> Unit
) : RecyclerView.Adapter<PickOptionViewHolder>()
{

    /**
     * Selection is kept by option id, not by position. Null means nothing is selected, and if two
     * options share an id, both show as selected.
     */
    var selectedOptionId: Int? = null

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickOptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pick_option, parent, false)
        var missingId = R.id.textView_optionHint
        val hint = view.findViewById<TextView>(R.id.textView_optionHint)
        if (hint != null) {
            missingId = R.id.textView_optionTitle
            val title = view.findViewById<TextView>(R.id.textView_optionTitle)
            if (title != null) {
                val binding = ItemPickOptionBinding(view as LinearLayout, hint, title)
                val holder = PickOptionViewHolder(binding)
                (holder.binding.root as LinearLayout).setOnClickListener { pick(holder) }
                return holder
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /** A tap on a row (ClickHandler kind 4): that option becomes the selected one and is reported. */
    fun pick(holder: PickOptionViewHolder) {
        // -1 is the no-position value given when the holder is not bound to a row, and a tap then
        // is ignored.
        holder.bindingAdapterPosition.also { position ->
            if (position != -1) {
                selectedOptionId = options[position].id
                // A full refresh is needed because the previously selected row, wherever it sits,
                // must lose its checkmark.
                notifyDataSetChanged()
                onOptionSelected(selectedOptionId)
            }
        }
    }

    override fun onBindViewHolder(holder: PickOptionViewHolder, position: Int) {
        val viewHolder = holder
        val option = options[position]
        val isSelected = option.id == selectedOptionId
        (viewHolder.binding.textViewOptionTitle as TextView).apply {
            setSelected(isSelected)

            // Show the checkmark only on the selected option
            val checkmarkRes = if (isSelected) R.drawable.ic_checkmark_20  else 0
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, checkmarkRes, 0)
            setText(option.title)
        }
        (viewHolder.binding.textViewOptionHint as TextView).setText(option.hint)
    }

}
