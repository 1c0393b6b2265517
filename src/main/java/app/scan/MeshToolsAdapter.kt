package app.scan

import androidx.viewbinding.ViewBinding
import com.evrivel.realityscan.R

/** Tips on the model's mesh tools (TipsActivity extra 3): the selection shapes, adding and removing, undo. */
class MeshToolsAdapter(num: Int) : TipListAdapter(num) {

    override fun bindItem(binding: ViewBinding, index: Int, position: Int) = bindTip(binding, tips[position])

    companion object {
        /** One page each: title, main description, description, image; the count must not exceed them. */
        private val tips = arrayOf(
            intArrayOf(R.string.tips_meshTools_rectangle_title, R.string.tips_meshTools_rectangle_subtitle, R.string.tips_meshTools_rectangle_desc, R.drawable.ic_select_rectangle),
            intArrayOf(R.string.tips_meshTools_freehand_title, R.string.tips_meshTools_freehand_subtitle, R.string.tips_meshTools_freehand_desc, R.drawable.ic_select_freehand),
            intArrayOf(R.string.tips_meshTools_addSubtract_title, R.string.tips_meshTools_addSubtract_subtitle, R.string.tips_meshTools_addSubtract_desc, R.drawable.ic_select_add),
            intArrayOf(R.string.tips_meshTools_undo_title, R.string.tips_meshTools_undo_subtitle, R.string.tips_meshTools_undo_desc, R.drawable.ic_undo),
        )
    }
}
