// View bindings of the settings, help and tips screens' hand-inflated layouts (what the view-binding compiler would
// generate).
package com.evrivel.realityscan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.evrivel.realityscan.R

private fun <T : View> View.child(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** item_pick_option: one option of the picker. */
class ItemPickOptionBinding(
    private val rootView: LinearLayout,
    val textViewOptionHint: TextView,
    val textViewOptionTitle: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

/** activity_pick_option: the picker's title, list and close button. */
class ActivityPickOptionBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val textViewPickTitle: TextView = rootView.child(R.id.textView_pickTitle)
    val recyclerViewOptions: RecyclerView = rootView.child(R.id.recyclerView_options)
    val buttonPickClose: Button = rootView.child(R.id.button_pickClose)
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityPickOptionBinding(inflater.inflate(R.layout.activity_pick_option, null, false) as LinearLayout)
    }
}

/** item_help: one page of the help pager. */
class ItemHelpBinding(
    private val rootView: LinearLayout,
    val imageViewHelpIcon: ImageView,
    val textViewHelpDescription: TextView,
    val textViewHelpTitle: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

/** item_tip_remember: the closing row of the scanning tips. */
class RememberItemBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val titleText: TextView = rootView.child(R.id.textView_rememberTitle)
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup) =
            RememberItemBinding(inflater.inflate(R.layout.item_tip_remember, parent, false) as LinearLayout)
    }
}
