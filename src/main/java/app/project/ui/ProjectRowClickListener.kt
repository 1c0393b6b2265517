package app.project.ui

import android.view.View
import com.evrivel.realityscan.util.ItemViewHolder

class ProjectRowClickListener(
    private val clickSource: ItemViewHolder,
    private val adapter: ProjectListAdapter,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A position of -1 ignores the click.
        val projectIndex = clickSource.getItemPosition().takeIf { it != -1 }
            ?: return
        val helper: SelectionItemHelper? = this.adapter.helper
        if (helper != null) {
            // Any kind other than 0 passes true. A null view throws.
            helper.onItemClicked(this.adapter.getItem(projectIndex), v!!, this.kind != 0)
        }
    }
}
