package app.scan

import androidx.viewbinding.ViewBinding
import app.scan.ui.ResultItemBinding
import com.evrivel.realityscan.R

/** Tips on the model's mesh tools (TipsActivity extra 3): the selection shapes, adding and removing, undo. */
class MeshToolsAdapter(num: Int) : TipListAdapter(num) {

    override fun bindItem(binding: ViewBinding, index: Int, position: Int) {
        val item = binding as ResultItemBinding
        item.detailText.setText(titleIds[position])
        item.subtitleText.setText(subtitleIds[position])
        item.titleText.setText(descriptionIds[position])
        item.imageView.setImageResource(imageIds[position])
    }

    companion object {
        /** Parallel arrays, one entry a page; the adapter's count must not exceed their length. */
        private val titleIds = intArrayOf(
            R.string.tips_meshTools_rectangle_title,
            R.string.tips_meshTools_freehand_title,
            R.string.tips_meshTools_addSubtract_title,
            R.string.tips_meshTools_undo_title,
        )
        private val subtitleIds = intArrayOf(
            R.string.tips_meshTools_rectangle_subtitle,
            R.string.tips_meshTools_freehand_subtitle,
            R.string.tips_meshTools_addSubtract_subtitle,
            R.string.tips_meshTools_undo_subtitle,
        )
        private val descriptionIds = intArrayOf(
            R.string.tips_meshTools_rectangle_desc,
            R.string.tips_meshTools_freehand_desc,
            R.string.tips_meshTools_addSubtract_desc,
            R.string.tips_meshTools_undo_desc,
        )
        private val imageIds = intArrayOf(
            R.drawable.ic_select_rectangle,
            R.drawable.ic_select_freehand,
            R.drawable.ic_select_add,
            R.drawable.ic_undo,
        )
    }
}
