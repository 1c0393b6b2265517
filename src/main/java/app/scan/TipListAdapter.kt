package app.scan

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.scan.ui.ResultItemBinding
import com.evrivel.realityscan.R

/**
 * Adapter over a fixed number of items; subclasses fill each row in bindItem.
 */
abstract class TipListAdapter(
    private val itemCount: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Item ids equal positions, so an id stays tied to a row only while items keep their
        // positions.
        setHasStableIds(true)
    }

    final override fun getItemCount(): Int = itemCount

    final override fun getItemId(position: Int): Long = position.toLong()

    /** The view type of a row: the group its position falls in (one group unless a subclass splits them). */
    final override fun getItemViewType(position: Int): Int = toGroupIndex(position)

    open fun toGroupIndex(intVal: Int): Int = 0

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from the final onCreateViewHolder, so it is always a CaptureWriter; index is its
        // view type.
        holder as CaptureWriter
        bindItem(holder.binding, holder.index, position)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return CaptureWriter(createBinding(viewType, inflater, parent), viewType)
    }

    /**
     * viewType is ignored here; every row inflates item_tip.
     */
    open fun createBinding(viewType: Int, inflater: LayoutInflater, parent: ViewGroup): ViewBinding {
        val root = inflater.inflate(R.layout.item_tip, parent, false)
        // Each lookup records its id so a missing view can be named in the error.
        var missingId = R.id.imageView_tip
        val imageView = root.findViewById<ImageView>(R.id.imageView_tip)
        if (imageView != null) {
            missingId = R.id.textView_tipDesc
            val textView = root.findViewById<TextView>(R.id.textView_tipDesc)
            if (textView != null) {
                missingId = R.id.textView_tipDescMain
                val textView2 = root.findViewById<TextView>(R.id.textView_tipDescMain)
                if (textView2 != null) {
                    missingId = R.id.textView_tipTitle
                    val textView3 = root.findViewById<TextView>(R.id.textView_tipTitle)
                    if (textView3 != null) {
                        // The layout root must be a LinearLayout, or this cast throws.
                        // The description, main description and title views fill the binding's texts of
                        // the same names.
                        return ResultItemBinding(root as LinearLayout, imageView, textView, textView2, textView3)
                    }
                }
            }
        }
        // Lookups stop at the first view not found, so the error names only that one id.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    abstract fun bindItem(binding: ViewBinding, index: Int, position: Int)

    /** Fills an item_tip row with [tip]: its title, main description, description and image ids. */
    protected fun bindTip(binding: ViewBinding, tip: IntArray) {
        val item = binding as ResultItemBinding
        item.titleText.setText(tip[0])
        item.mainDescriptionText.setText(tip[1])
        item.descriptionText.setText(tip[2])
        item.imageView.setImageResource(tip[3])
    }
}

/** A row of a tip list: its binding and its view type. */
class CaptureWriter(val binding: ViewBinding, val index: Int) : RecyclerView.ViewHolder(binding.root)
