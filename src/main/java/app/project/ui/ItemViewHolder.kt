/*
 * View holder that wraps an analysis-type list item binding and keeps a mutable text value.
 */
package app.project.ui

import androidx.constraintlayout.widget.ConstraintLayout
import m.ListItemAnalysisTypeBinding

class ItemViewHolder(val binding: ListItemAnalysisTypeBinding) : n3.w0_2(binding.root as ConstraintLayout) {
    var text = ""
}
