package app.project.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.evrivel.realityscan.databinding.ItemCaptureTileBinding
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.util.CaptureListAdapter
import com.evrivel.realityscan.util.ItemViewHolder
import com.evrivel.realityscan.util.ListItem
import com.evrivel.realityscan.util.MaskBitmapTransformation

/**
 * The tile grid of a project's captures (the gallery and the process screen's preview): square
 * tiles of [tileHeight] pixels (the layout's size when null) showing the thumbnail, with the mask
 * laid over it when [showMasks] is on, a check box while selecting, and an "unaligned" badge on
 * captures that failed to align when [showBadges] is on. A long press hands the tile's index to
 * [longPressListener].
 */
open class CaptureTileAdapter(private val tileHeight: Int?) : CaptureListAdapter() {
    var showMasks = false
    var showBadges = false
    var longPressListener: ((Any) -> Unit)? = null

    /** Rebinds every tile (after the mask or order setting changed). */
    fun refresh() = notifyDataSetChanged()

    override fun onCreateItemViewHolder(parent: ViewGroup): ViewBinding {
        val binding = ItemCaptureTileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        if (tileHeight != null) binding.imageViewCapture.layoutParams.height = tileHeight
        return binding
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.setOnLongClickListener(LongClickListenerAdapter(this, holder, 0))
        return holder
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: ListItem, position: Int) {
        val binding = viewHolder.binding as ItemCaptureTileBinding
        val capture = item.data as Capture
        // The same name as the pager's page, so the tile and the page share the transition.
        binding.imageViewCapture.transitionName = "image_$position"
        val mask = capture.maskFile.takeIf { showMasks }
        val request = Glide.with(binding.imageViewCapture).load(capture.thumbnailFile)
        (if (mask != null) request.transform(MaskBitmapTransformation(mask)) else request)
            .into(binding.imageViewCapture)
        binding.checkBoxSelected.visibility = if (selectionMode) View.VISIBLE else View.GONE
        binding.checkBoxSelected.isChecked = item.selected
        binding.unalignedTag.visibility =
            if (showBadges && capture.alignStatus == CaptureAlign.Fail) View.VISIBLE else View.GONE
    }
}
