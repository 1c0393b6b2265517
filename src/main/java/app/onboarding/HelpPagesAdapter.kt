/*
 * Supplies the rows of a help pager, where each row shows a title, an icon and a description taken
 * from string and drawable resources. The constructor picks one of three fixed sets by pageType.
 * It fills parallel arrays, so index i of titles, descriptions and icons describes the same row.
 * It also fills two sparse maps keyed by row index, one for icon shift and one for scale type.
 * onCreateViewHolder inflates item_help and builds the binding by hand, and onBindViewHolder reads
 * every array and map at the bound position.
 */
package app.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ItemHelpBinding
import com.google.android.gms.internal.measurement.b4_2

class HelpPagesAdapter(private val pageType: Int) : RecyclerView.Adapter<HelpViewHolder>() {
    /**
     * Public so callers can read the titles; its size is the item count, so descriptions and icons
     * need at least as many entries.
     */
    val titles: IntArray
    private val descriptions: IntArray
    private val icons: IntArray
    private val translations: Map<Int, Float> // Index of icon that needs translation and distance in dp
    private val scaleTypes: Map<Int, ImageView.ScaleType> // Index of icon and its scale type, default is FIT_CENTER

    init
    {
        // Stable ids are the row positions (see getItemId), which holds because the row set never
        // changes after construction.
        setHasStableIds(true)
        // A value of 1 selects the four help_nav rows and 2 selects the seven-row set. Any other
        // value, 0 included, selects the five help_crop rows.
        when (pageType)
        {
            1 -> {
                titles = intArrayOf(
                    R.string.help_nav_rotate_title,
                        R.string.help_nav_view_title,
                        R.string.help_nav_zoom_title,
                        R.string.help_nav_pan_title,
                )
                descriptions = intArrayOf(
                    R.string.help_nav_rotate_desc,
                        R.string.help_nav_view_desc,
                        R.string.help_nav_zoom_desc,
                        R.string.help_nav_pan_desc,
                )
                icons = intArrayOf(
                    R.drawable.gesture_rotate,
                    R.drawable.help_nav_view,
                    R.drawable.help_nav_zoom,
                    R.drawable.help_nav_pan,
                )
                // Only row 2, the zoom icon, is shifted, by 20. Rows 0 to 2 draw at CENTER, and
                // row 3 falls back to FIT_CENTER.
                translations = mapOf(Pair(2, 20f))
                scaleTypes = mapOf(
                    Pair(0, ImageView.ScaleType.CENTER),
                    Pair(1, ImageView.ScaleType.CENTER),
                    Pair(2, ImageView.ScaleType.CENTER),
                )
            }
            2 -> {
                titles = intArrayOf(
                        R.string.help_review_view_title,
                    R.string.help_review_pointCloud_title,
                    R.string.help_review_tools_title,
                    R.string.help_review_area_title,
                    R.string.help_nav_zoom_title,
                    R.string.help_nav_pan_title,
                    R.string.help_review_rotate_title,
                )
                descriptions = intArrayOf(
                    R.string.help_review_view_desc,
                    R.string.help_review_pointCloud_desc,
                    R.string.help_review_tools_desc,
                    R.string.help_crop_area_desc,
                    R.string.help_nav_zoom_desc,
                    R.string.help_nav_pan_desc,
                    R.string.help_review_rotate_desc,
                )
                icons = intArrayOf(
                    R.drawable.help_crop_view,
                    R.drawable.help_review_pointcloud,
                    R.drawable.help_review_tools,
                    R.drawable.help_crop_area,
                    R.drawable.help_nav_zoom,
                    R.drawable.help_nav_pan,
                    R.drawable.help_review_rotate,
                )
                translations = mapOf(Pair(4, 20f))
                scaleTypes = mapOf(
                    Pair(0, ImageView.ScaleType.CENTER),
                    Pair(4, ImageView.ScaleType.CENTER),
                    Pair(5, ImageView.ScaleType.CENTER),
                )
            }
            else -> {
                titles = intArrayOf(
                    R.string.help_crop_view_title,
                    R.string.help_nav_zoom_title,
                    R.string.help_nav_pan_title,
                    R.string.help_crop_area_title,
                    R.string.help_crop_rotate_title,
                )
                descriptions = intArrayOf(
                    R.string.help_crop_view_desc,
                    R.string.help_nav_zoom_desc,
                    R.string.help_nav_pan_desc,
                    R.string.help_crop_area_desc,
                    R.string.help_crop_rotate_desc,
                )
                icons = intArrayOf(
                    R.drawable.help_crop_view,
                    R.drawable.help_nav_zoom,
                    R.drawable.help_nav_pan,
                    R.drawable.help_crop_area,
                    R.drawable.help_crop_rotate,
                )
                translations = mapOf(Pair(1, 20f))
                scaleTypes = mapOf(
                    Pair(1, ImageView.ScaleType.CENTER),
                    Pair(2, ImageView.ScaleType.CENTER),
                )
            }
        }
    }
    /**
     * The count comes from titles alone, so a shorter descriptions or icons array would throw when
     * its missing row is bound.
     */
    override fun getItemCount() = titles.size

    override fun getItemId(position: Int) = position.toLong()

    override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
    val viewHolder = holder
    val binding = viewHolder.binding
    (binding.textViewHelpTitle as TextView).setText(titles[position])
    (binding.imageViewHelpIcon as ImageView).setImageResource(icons[position])

    // Add translation if needed
    val translation = translations[position]
    // Rows without an entry get 0 instead of keeping the old value, since a recycled view may
    // still carry a shift from another row. For an entry, the stored 20 is passed with the row's
    // context to b4_2.a, and the result becomes translationX.
    val translationDp = if (translation != null)
    {
        val context = (binding.root as LinearLayout).context
        b4_2.a(context, translation)
    }
    else 0f
    (binding.imageViewHelpIcon as ImageView).translationX = translationDp

    // Add scaletype if necessary
    val scaleTypeMap = when (pageType) {
        0 -> scaleTypes
        1 -> scaleTypes
        else -> scaleTypes
    }
    // FIT_CENTER is the fallback for rows missing from the map, which also undoes a CENTER left
    // behind on a recycled view.
    val scaleType = scaleTypeMap[position] ?: ImageView.ScaleType.FIT_CENTER
    (binding.imageViewHelpIcon as ImageView).scaleType = scaleType

    (binding.textViewHelpDescription as TextView).setText(descriptions[position])
}

    /**
     * Looks up the three required views in order: icon, description, title. It sets missingId
     * before each lookup, so a failure names the first view that was not found.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_help, parent, false)
        var missingId = R.id.imageView_helpIcon
        val icon = view.findViewById<ImageView>(R.id.imageView_helpIcon)
        if (icon != null) {
            missingId = R.id.textView_helpDescription
            val description = view.findViewById<TextView>(R.id.textView_helpDescription)
            if (description != null) {
                missingId = R.id.textView_helpTitle
                val title = view.findViewById<TextView>(R.id.textView_helpTitle)
                if (title != null) {
                    val binding = ItemHelpBinding(view as LinearLayout, icon, description, title)
                    return HelpViewHolder(binding)
                }
            }
        }
        // Example: if the icon is found but textView_helpDescription is not, missingId still holds
        // that id and the message names it.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
