/*
 * Shows each Capture full-size in a zoomable PhotoView, one RecyclerView item per capture, with
 * images loaded through Glide. Binding builds a request for the capture's imageFile and adds a
 * mask transformation when transformsEnabled is on and the capture has a maskFile. The first bind
 * of a capture into a holder also chains a thumbnail request and the optional captureListener.
 * Each holder's text field records the capture id it last loaded. onViewRecycled clears both the
 * request and that field, so a recycled holder starts fresh.
 */
package app.project.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ItemCaptureDetailBinding
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.util.MaskBitmapTransformation
import uk.co.senab.photoview.PhotoView
import app.camera2.ObjectHolder
import java.util.UUID

/**
 * Item ids come from idMap.getIdForUuid on each capture's UUID, not from the list position. [host]
 * hears of every pinch zoom.
 */
class CaptureDetailAdapter(
        val host: () -> Unit,
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Read by position in getItemId and onBindViewHolder; it is a plain var, so assigning it sends
     * no change notification.
     */
    var items: List<Capture> = emptyList()
    val idMap = ObjectHolder<UUID>()
    /**
     * Created from the first bound holder's context, then reused for every load and for clearing
     * in onViewRecycled.
     */
    var requestManager: RequestManager? = null
    var transformsEnabled = false
    /**
     * Attached to the full-image load only on the first bind of a capture into a holder, never on
     * a rebind.
     */
    var captureListener: (() -> Unit)? = null

    init {
        // Stable ids must be declared before any observer is registered, which is why this runs in
        // init.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // UUID.fromString throws IllegalArgumentException if the capture id is not in UUID form.
        val id = UUID.fromString(items[position].capture.id)
        return idMap.getIdForUuid(id)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val holder = holder as ItemViewHolder
        val requestManager = requestManager ?: Glide.with(holder.itemView.context).also {
            this.requestManager = it
        }

        val capture = items[position]
        // Example: transformsEnabled true but maskFile null gives no transformation, so the image
        // loads unmasked.
        val transport = if (transformsEnabled && capture.maskFile != null) {
            MaskBitmapTransformation(capture.maskFile!!)
        } else {
            null
        }

        with(holder.binding.galleryCapture) {
            // A position-based name, so each item carries a distinct transition name.
            transitionName = "image_$position"
            val key = capture.capture.id
            var request0: RequestBuilder<Drawable> = requestManager.load(capture.imageFile)
            if (transport != null) {
                request0 = request0.transform(transport)
            }
            // A holder already showing this capture skips the thumbnail pass
            val request1 = if (holder.text != key) {
                holder.text = key
                var request2: RequestBuilder<Drawable> = requestManager.load(capture.thumbnailFile)
                if (transport != null) {
                    // The thumbnail gets the same mask as the full image, so the picture does not
                    // change masking when the full load lands.
                    request2 = request2.transform(transport)
                }
                // Glide shows the thumbnail until the full imageFile has loaded.
                var request3 = request0.thumbnail(request2)
                captureListener?.let { handler ->
                    request3 = request3.listener(ImageLoadCallback(capture.imageFile, handler))
                }
                request3
            } else {
                // A rebind of the same capture reloads only the full image, with a callback built
                // from this view.
                request0.listener(ImageLoadCallback(this))
            }
            // into replaces any earlier Glide request held for this view.
            request1.into(this)
        }

        // Only a failed alignment shows the comment; every other status uses GONE, so the text
        // takes no space.
        holder.binding.textViewComment.visibility = when (capture.alignStatus) {
            CaptureAlign.Fail -> View.VISIBLE
            else -> View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_capture_detail, parent, false)
        // Tracks which lookup is being checked, so the exception below names the view that is
        // absent.
        var missingId = R.id.gallery_capture
        val galleryCapture = view.findViewById<PhotoView>(R.id.gallery_capture)
        if (galleryCapture != null) {
            missingId = R.id.textView_comment
            val textViewComment = view.findViewById<TextView>(R.id.textView_comment)
            if (textViewComment != null) {
                // The root must be a ConstraintLayout, or this cast throws ClassCastException.
                val binding = ItemCaptureDetailBinding(view as ConstraintLayout, galleryCapture, textViewComment)
                binding.apply {
                    root.layoutTransition?.apply {
                        setAnimateParentHierarchy(false)
                    }
                    galleryCapture.apply {
                        setOnMatrixChangeListener {
                            // parent is the RecyclerView passed to onCreateViewHolder. While the
                            // image is zoomed past its minimum scale, the list may not intercept
                            // touches, so a drag pans the image instead of scrolling.
                            parent.requestDisallowInterceptTouchEvent(scale > minimumScale)
                        }
                        setOnScaleChangeListener { _, _, _ -> host() }
                    }
                }

                return ItemViewHolder(binding)
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder as ItemViewHolder
        // Cancels any pending load into this view.
        requestManager?.clear(holder.binding.galleryCapture)
        // An empty key makes the next bind treat whatever capture arrives as new, so its thumbnail
        // loads again.
        holder.text = ""
    }

    private class ItemViewHolder(
            var binding: ItemCaptureDetailBinding,
    ) : ViewHolder(binding.root) {
        /**
         * Id of the capture last loaded into this holder; empty means none.
         */
        var text: String = ""
    }
}
