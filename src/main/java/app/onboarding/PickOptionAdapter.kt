package app.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.list.RecyclerAdapterBase
import app.list.ViewHolder
import app.ui.ProjectSyncCallback
import app.ui2.ClickHandler
import app.views.ChildHelper
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.hb_2

class PickOptionAdapter(
    val options: Array<DialogOption>,
    val onOptionSelected: ProjectSyncCallback<DialogOption?>
) : RecyclerAdapterBase()
{

    /**
     * Plain property, so changing it redraws nothing until rows are rebound. Null leaves every
     * option unselected.
     */
    var selectedOptionId: Int? = null

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pick_option, parent, false)
        var missingId = R.id.textView_optionHint
        val hint = hb_2.a(view, R.id.textView_optionHint) as TextView?
        if (hint != null) {
            missingId = R.id.textView_optionTitle
            val title = hb_2.a(view, R.id.textView_optionTitle) as TextView?
            if (title != null) {
                val binding = ChildHelper(view as LinearLayout, hint, title, 16)
                val holder = PickOptionViewHolder(binding)
                (holder.binding.root as LinearLayout).setOnClickListener(ClickHandler(holder, 4, this))
                return holder
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewHolder = holder as PickOptionViewHolder
        val option = options[position]
        val isSelected = option.optionId == selectedOptionId
        (viewHolder.binding.textViewOptionTitle as TextView).apply {
            // Drives the view's selected state, kept in step with the checkmark below.
            setSelected(isSelected)

            // Show the checkmark only on the selected option
            val checkmarkRes = if (isSelected) R.drawable.ic_checkmark_20  else 0
            // Passing 0 clears the end drawable, so a recycled row drops a stale checkmark.
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, checkmarkRes, 0)
            setText(option.title)
        }
        (viewHolder.binding.textViewOptionHint as TextView).setText(option.hint)
    }

}
