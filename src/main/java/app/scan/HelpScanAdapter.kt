/*
 * Supplies scan-help items to a tip list. View type 1 is a remember item whose title is set once,
 * when it is inflated. View type 0 uses the parent's binding, filled from four parallel resource
 * tables indexed by the item's value. Any other view type throws.
 */
package app.scan

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.evrivel.realityscan.R
import androidx.viewbinding.ViewBinding
import app.scan.ui.ResultItemBinding
import com.evrivel.realityscan.databinding.RememberItemBinding

class HelpScanAdapter(num: Int) : TipListAdapter(num) {

    /**
     * Integer division puts three values in each group: 0–2 fall in group 0, and 3–5 in group 1.
     */
    override fun toGroupIndex(intVal: Int): Int = intVal / 3

    override fun createBinding(
        viewType: Int,
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
    ): ViewBinding {
        if (viewType != 1) {
            if (viewType != 0) {
                throw RuntimeException("Invalid view type: $viewType")
            }
            // bindItem casts type 0 bindings to ResultItemBinding, so the parent must build that
            // type here.
            return super.createBinding(viewType, layoutInflater, parent)
        }
        return RememberItemBinding.inflate(layoutInflater, parent).apply {
            (titleText as TextView).setText(R.string.help_scan_remember_title)
        }
    }

    override fun bindItem(binding: ViewBinding, viewType: Int, intVal: Int) {
        when (viewType) {
            // Nothing varies per item; the title was already set in createBinding.
            1 -> {}
            0 -> {
                val resultItemBinding = binding as ResultItemBinding
                // intVal must lie in 0..2, the length of each table; anything else throws
                // ArrayIndexOutOfBoundsException.
                resultItemBinding.titleText.setText(titleIds[intVal])
                resultItemBinding.mainDescriptionText.setText(subtitleIds[intVal])
                resultItemBinding.descriptionText.setText(descriptionIds[intVal])
                resultItemBinding.imageView.setImageResource(imageIds[intVal])
            }
            else -> throw RuntimeException("Invalid view type: $viewType")
        }
    }

    companion object {
        /**
         * Entry i of every table describes the same tip, in the order circle, arc, detail.
         */
        private val titleIds = intArrayOf(
            R.string.help_scan_circle_title,
            R.string.help_scan_arc_title,
            R.string.help_scan_detail_title,
        )
        private val subtitleIds = intArrayOf(
            R.string.help_scan_circle_subtitle,
            R.string.help_scan_arc_subtitle,
            R.string.help_scan_detail_subtitle,
        )
        private val descriptionIds = intArrayOf(
            R.string.help_scan_circle_desc,
            R.string.help_scan_arc_desc,
            R.string.help_scan_detail_desc,
        )
        private val imageIds = intArrayOf(
            R.drawable.help_scan_circle,
            R.drawable.help_scan_arc,
            R.drawable.help_scan_detail,
        )
    }

}
