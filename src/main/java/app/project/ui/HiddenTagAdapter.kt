/*
 * Binds each tile through the parent adapter, then forces one view of the tile's binding out of
 * the layout.
 */
package app.project.ui

import android.view.View
import com.evrivel.realityscan.databinding.ItemCaptureTileBinding
import com.evrivel.realityscan.util.ItemViewHolder
import com.evrivel.realityscan.util.ListItem

/**
 * Tile adapter that hides the unaligned tag on every item.
 */
class HiddenTagAdapter(tileHeight: Int?) : CaptureTileAdapter(tileHeight) {

    override fun bindItem(viewHolder: ItemViewHolder, item: ListItem, position: Int) {
        // The base bind runs first, so GONE here overrides whatever visibility it set.
        super.bindItem(viewHolder, item, position)
        // The cast assumes every holder carries an ItemCaptureTileBinding; any other binding
        // throws ClassCastException.
        val binding = viewHolder.binding as ItemCaptureTileBinding
        binding.unalignedTag.visibility = View.GONE
    }
}
