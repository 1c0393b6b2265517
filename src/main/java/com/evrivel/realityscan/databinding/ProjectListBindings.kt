// View bindings of the project list's and the gallery's hand-inflated layouts (what the view-binding compiler would generate).
package com.evrivel.realityscan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.evrivel.realityscan.util.TitleBar
import com.evrivel.realityscan.view.SelectionToolLayout
import com.evrivel.realityscan.view.SnackbarView
import uk.co.senab.photoview.PhotoView
import com.evrivel.realityscan.R

/**
 * Binds the views of layouts inflated by hand, so screens reach their widgets through typed
 * fields. The three classes with a companion inflate look up each child once, at construction,
 * through this helper, which throws a NullPointerException naming the resource when an id is
 * absent. The two pager classes instead take views their caller has already found. The
 * selection-tool binding uses the parent it was inflated into as its root.
 */
private fun <T : View> View.child(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** view_selection_tool: a merge layout added to its parent. */
class ViewSelectionToolBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    val textViewStlTitle: TextView = rootView.child(R.id.textView_stlTitle)
    val buttonStlClose: Button = rootView.child(R.id.button_stlClose)
    val layoutStlButtons: LinearLayout = rootView.child(R.id.layout_stlButtons)
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ViewSelectionToolBinding {
            // With a non-null parent and no attach flag, inflate adds the layout's views to
            // parent, so the fields below search the parent's descendants.
            inflater.inflate(R.layout.view_selection_tool, parent)
            // The parent is the root because the inflated views are added straight into it.
            return ViewSelectionToolBinding(parent)
        }
    }
}

/** layout_project_edit: the rename dialog's text field. */
class LayoutProjectEditBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val editText: EditText = rootView.child(R.id.editText)
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * With a null parent the root's XML layout parameters are not applied, which fits a view
         * handed to a dialog.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            LayoutProjectEditBinding(inflater.inflate(R.layout.layout_project_edit, null, false) as FrameLayout)
    }
}

/** item_capture_tile: a capture in the gallery grid. */
class ItemCaptureTileBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val imageViewCapture: ImageView = rootView.child(R.id.imageView_capture)
    val checkBoxSelected: CheckBox = rootView.child(R.id.checkBox_selected)
    val unalignedTag: TextView = rootView.child(R.id.textView_unaligned)
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The tile is inflated with attach false, so parent only supplies layout parameters. It is
         * added by hand when attachToParent is set, and parent must then be non-null or the !!
         * throws.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemCaptureTileBinding(inflater.inflate(R.layout.item_capture_tile, parent, false)
                .also { if (attachToParent) parent!!.addView(it) } as FrameLayout)
    }
}

/** item_capture_detail: a page of the capture pager. */
class ItemCaptureDetailBinding(
    private val rootView: ConstraintLayout,
    val galleryCapture: PhotoView,
    val textViewComment: TextView,
) : ViewBinding {
    /**
     * Unlike the classes above, this binding checks no ids: the caller must pass views of
     * item_capture_detail.
     */
    override fun getRoot(): ConstraintLayout = rootView
}

/** activity_capture_detail: the capture pager. */
class ActivityCaptureDetailBinding(
    private val rootView: ConstraintLayout,
    val buttonMenuDelete: Button,
    val buttonMenuExport: Button,
    val buttonMenuMask: Button,
    val selectionMenu: SelectionToolLayout,
    val snackbarStatusMessage: SnackbarView,
    val titleBar: TitleBar,
    val viewPager: ViewPager2,
) : ViewBinding {
    /**
     * The caller supplies every view, so nothing here confirms they belong to
     * activity_capture_detail.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
