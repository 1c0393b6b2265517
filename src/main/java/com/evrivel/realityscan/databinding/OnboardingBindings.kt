// View bindings of the onboarding, EULA and snackbar layouts (what the view-binding compiler would generate).
package com.evrivel.realityscan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.evrivel.realityscan.R

/** Inflates [layout] unattached, then adds it to [parent] when asked, as generated bindings do. */
private fun inflate(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent!!.addView(it) }

/**
 * Same required-view lookup: a null from findViewById becomes a NullPointerException carrying the
 * missing id's resource name, thrown while the binding's fields initialize.
 */
private fun <T : View> View.child(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/**
 * Constructed only through inflate, which passes the inflated root; each view field is resolved
 * once at construction and kept as a read-only property.
 */
class ActivityOnboardingBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    // Both lookups search the whole inflated tree, so these ids may sit at any depth under the
    // root.
    val viewPager: androidx.viewpager2.widget.ViewPager2 = rootView.child(R.id.viewPager)
    val progressBar: ProgressBar = rootView.child(R.id.progressBar)
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Inflated with no parent and never attached; the cast assumes the layout's root element
         * is a ConstraintLayout and throws ClassCastException otherwise.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityOnboardingBinding(inflate(inflater, R.layout.activity_onboarding, null, false) as ConstraintLayout)
    }
}

/**
 * Same pattern as the onboarding binding: a root-only inflate, then three required lookups that
 * throw if the layout lacks any of them.
 */
class ActivityEulaBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    val webView: WebView = rootView.child(R.id.webView)
    val buttonAgree: Button = rootView.child(R.id.button_agree)
    val progressBar: ProgressBar = rootView.child(R.id.progressBar)
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityEulaBinding(inflate(inflater, R.layout.activity_eula, null, false) as ConstraintLayout)
    }
}

/**
 * Exposes no child views, so construction cannot fail on a missing id; only the cast of the
 * inflated root to LinearLayout can throw.
 */
class ItemOnboard1StartBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * A non-null parent supplies layout params even when not attaching; attachToParent true
         * with a null parent throws a NullPointerException at parent!! in the shared inflate.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemOnboard1StartBinding(inflate(inflater, R.layout.item_onboard1_start, parent, attachToParent) as LinearLayout)
    }
}

/**
 * Same root-only shape as ItemOnboard1StartBinding; inflate follows the same parent and attach
 * rules.
 */
class ItemOnboard2Binding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemOnboard2Binding(inflate(inflater, R.layout.item_onboard2, parent, attachToParent) as LinearLayout)
    }
}

class ItemOnboard6PointcloudBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemOnboard6PointcloudBinding(inflate(inflater, R.layout.item_onboard6_pointcloud, parent, attachToParent) as LinearLayout)
    }
}

class ItemOnboard7ShareBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * A required lookup: a layout without this id makes inflate throw instead of returning a
     * binding.
     */
    val videoView: VideoView = rootView.child(R.id.videoView)
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemOnboard7ShareBinding(inflate(inflater, R.layout.item_onboard7_share, parent, attachToParent) as LinearLayout)
    }
}

class ItemOnboard8LoginBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * Five required lookups, resolved in declaration order; the first missing id aborts
     * construction with its name in the exception.
     */
    val buttonChooseEnvironment: Button = rootView.child(R.id.button_chooseEnvironment)
    val buttonDiscover: Button = rootView.child(R.id.button_discover)
    val buttonSignIn: Button = rootView.child(R.id.button_signIn)
    val imageViewLogo: ImageView = rootView.child(R.id.imageView_logo)
    val layoutEnvironmentWrapper: LinearLayout = rootView.child(R.id.layout_environmentWrapper)
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemOnboard8LoginBinding(inflate(inflater, R.layout.item_onboard8_login, parent, attachToParent) as LinearLayout)
    }
}

/** view_snackbar is a merge layout: its views go straight into [parent]. */
class ViewSnackbarBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    /**
     * Searched across the whole parent the merge layout was inflated into, not only the views the
     * merge added.
     */
    val imageButtonSbClose: ImageButton = rootView.child(R.id.imageButton_sb_close)
    val imageViewSbIcon: ImageView = rootView.child(R.id.imageView_sb_icon)
    val layoutSbInner: FrameLayout = rootView.child(R.id.layout_sb_inner)
    val textViewSbMessage: TextView = rootView.child(R.id.textView_sb_message)
    /**
     * Returns the parent passed to inflate, typed as View because the root is whatever container
     * the caller supplied.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ViewSnackbarBinding {
            // The two-argument inflate attaches the merged views to parent; the returned view is
            // discarded because the binding reads its views from parent directly.
            inflater.inflate(R.layout.view_snackbar, parent)
            return ViewSnackbarBinding(parent)
        }
    }
}
