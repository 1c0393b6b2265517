/*
 * Shows each Category item as a check box row. The check state comes from the item's selected
 * flag, and a row can be toggled only while enabled is true or the row is already checked. Rows
 * whose positions are in selected get zero height.
 */
package app.project.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.viewbinding.ViewBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.util.CaptureListAdapter
import com.evrivel.realityscan.util.ItemViewHolder
import com.evrivel.realityscan.util.ListItem
import app.scan.ui.CheckBoxBinding

/** Adapter for the category check box rows. */
class CategoryAdapter : CaptureListAdapter() {
    /** Positions whose rows are collapsed to zero height. */
    var selected: Set<Int> = emptySet()
    /**
     * When false, only rows that are already checked stay enabled, so they can still be cleared.
     */
    var enabled = false

    /**
     * Ids are just positions, so they are not declared stable.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun onCreateItemViewHolder(parent: ViewGroup): ViewBinding {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        // The cast assumes item_category has a CheckBox as its root view. Any other root throws
        // ClassCastException.
        return CheckBoxBinding(view as CheckBox)
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: ListItem, position: Int) {
        (viewHolder.binding as CheckBoxBinding).checkBox.apply {
            isEnabled = enabled || item.selected
            text = (item.data as Category).name
            isChecked = item.selected
            // For example, if selected holds 3, row 3 gets height 0 and every other row wraps its
            // content.
            val h = if (selected.contains(position)) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            // Setting layoutParams requests a new layout, so it is reassigned only when the height
            // changes.
            if (h != layoutParams.height) {
                layoutParams = layoutParams.apply { height = h }
            }
        }
    }
}
