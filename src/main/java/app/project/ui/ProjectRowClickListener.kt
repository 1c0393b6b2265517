package app.project.ui

import android.view.View
import com.evrivel.realityscan.util.ItemViewHolder

class ProjectRowClickListener(
    private val clickSource: ItemViewHolder,
    private val adapter: ProjectListAdapter,
    private val kind: Int
) : View.OnClickListener, View.OnLongClickListener {

    override fun onClick(v: View?) {
        // A position of -1 ignores the click.
        val projectIndex = clickSource.bindingAdapterPosition.takeIf { it != -1 }
            ?: return
        val helper: ProjectContextMenu? = this.adapter.helper
        if (helper != null) {
            // Any kind other than 0 passes true. A null view throws.
            helper.invoke(this.adapter.itemIndex(projectIndex), v!!, this.kind != 0)
        }
    }

    /** A long press on the menu icon opens the menu with its extra entries (kind 1). */
    override fun onLongClick(v: View?): Boolean {
        onClick(v)
        return true
    }
}
