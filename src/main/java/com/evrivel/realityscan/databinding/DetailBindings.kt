// View bindings of the detail screen's hand-inflated layouts (what the view-binding compiler would generate).
package com.evrivel.realityscan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.evrivel.realityscan.R

/**
 * Looks up a required view by id anywhere under the receiver; when findViewById returns null it
 * throws a NullPointerException naming the resource entry, so a binding whose layout lacks an id
 * fails as soon as the binding is constructed.
 */
private fun <T : View> View.child(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** view_discreet_slider: a merge layout added to the slider. */
class ViewDiscreetSliderBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    // Looked up in the parent the merge layout was inflated into, so the search covers every child
    // of that parent, not just the views the slider layout added.
    val viewPagerDs: ViewPager2 = rootView.child(R.id.viewPager_ds)
    val label: TextView = rootView.child(R.id.textView_ds_label)
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ViewDiscreetSliderBinding {
            // With a non-null root and no attach flag, the inflater attaches the merged views
            // directly to the parent, which a merge layout requires; the returned view is not
            // used.
            inflater.inflate(R.layout.view_discreet_slider, parent)
            // The binding wraps the parent itself, so getRoot returns the caller's view group
            // rather than a newly inflated view.
            return ViewDiscreetSliderBinding(parent)
        }
    }
}

/** item_discreet_slider_tick: one tick of a slider. */
class ItemDiscreetSliderTickBinding(private val rootView: LinearLayout) : ViewBinding {
    val imageViewTick: ImageView = rootView.child(R.id.imageView_tick)
    val imageViewTickIcon: ImageView = rootView.child(R.id.imageView_tick_icon)
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) =
            ItemDiscreetSliderTickBinding((inflater.inflate(R.layout.item_discreet_slider_tick, parent, false) as LinearLayout).also { if (attachToParent) parent.addView(it) })
    }
}

/** view_contextmenu_project_rate: the fault switches of a thumbs-down rating. */
class ViewContextmenuProjectRateBinding private constructor(private val rootView: android.widget.LinearLayout) : ViewBinding {
    val switchPartsMissing: android.widget.Switch = rootView.child(R.id.switchPartsMissing)
    val switchPoorQuality: android.widget.Switch = rootView.child(R.id.switchPoorQuality)
    val switchTextureWrong: android.widget.Switch = rootView.child(R.id.switchTextureWrong)
    val textViewGiveFeedback: TextView = rootView.child(R.id.textViewGiveFeedback)
    val textViewClear: TextView = rootView.child(R.id.textViewClear)

    /** The label the feedback copy is made under. */
    val label: TextView get() = textViewGiveFeedback
    override fun getRoot(): android.widget.LinearLayout = rootView

    companion object {
        /**
         * The layout is inflated with no parent and left unattached, so its root carries no layout
         * params from a container.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ViewContextmenuProjectRateBinding(inflater.inflate(R.layout.view_contextmenu_project_rate, null, false) as android.widget.LinearLayout)
    }
}
