/*
 * Builds and shows a popup menu for one project in the list activity's visible projects. Each
 * row's label, enabled state and visibility are set from the project's state, and its click
 * listener is wired up. All listeners share one FilterPopupHolder so they can reach the popup. The
 * popup is created last, sized to the measured layout, then placed below or above the anchor view,
 * depending on the room left in the activity's root view.
 */
package app.project.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.evrivel.realityscan.R
import app.popup.FilterPopupHolder
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.google.android.gms.internal.measurement.b4_2
import app.onboarding.getPrefs
import app.ui.isCancellable
import app.ui.isIdle
import app.ui.isReadyToShare

class ProjectContextMenu(private val projectListActivity: ProjectListActivity)
    : (Int, View, Boolean) -> Unit
{
    // A position outside the visible projects does nothing: no view is inflated and no popup
    // appears.
    override fun invoke(position: Int, anchor: View, showExtras: Boolean)
    {
        val activity = this.projectListActivity
        if (position < activity.visibleProjects.size) {
            val localProject: LocalProject = activity.visibleProjects[position]
            val inflate = activity.layoutInflater.inflate(R.layout.view_contextmenu_project, null, false)

            /* ----- binding ----- */
            val requireTextView = { id: Int ->
                inflate.findViewById<TextView>(id)
                    ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id))
            }
            // All ten rows are required; if an ID is missing, the lookup throws
            // NullPointerException naming the resource.
            val textViewCopyInfo = requireTextView(R.id.textView_copyInfo)
            val textViewDeleteProject = requireTextView(R.id.textView_deleteProject)
            val textViewEditScan = requireTextView(R.id.textView_editScan)
            val textViewExport = requireTextView(R.id.textView_export)
            val textViewPostProcess = requireTextView(R.id.textView_postProcess)
            val textViewProcess = requireTextView(R.id.textView_process)
            val textViewRenameProject = requireTextView(R.id.textView_renameProject)
            val textViewSelect = requireTextView(R.id.textView_select)
            val textViewViewCaptures = requireTextView(R.id.textView_viewCaptures)
            val textViewViewOnSketchfab = requireTextView(R.id.textView_viewOnSketchfab)
            // The inflated root must be a LinearLayout, or this cast throws ClassCastException.
            val layout = inflate as LinearLayout

            // The holder's popupWindow is set only near the end of this method, so listeners may
            // read it only after the popup has been created.
            val contextMenuViewHolder = FilterPopupHolder()

            // No export link means share; a publish older than the last crop means update;
            // otherwise view, which is always enabled. E.g. publish timestamp 100 and crop
            // timestamp 200 give update.
            val (labelRes, enabled, action) =
                if (localProject.exportLink == null)
                {
                    Triple(R.string.action_shareToSketchfab, canExportNow(localProject), ProjectActions(activity, localProject, 0))
                }
                else if (localProject.lastSketchfabPublishTimestamp < localProject.lastCropTimestamp)
                {
                    Triple(R.string.action_updateOnSketchfab, canExportNow(localProject), ProjectActions(activity, localProject, 1))
                }
                else
                {
                    Triple(R.string.action_viewOnSketchfab, true, ProjectActions(activity, localProject, 2))
                }
            textViewViewOnSketchfab.isEnabled = enabled
            textViewViewOnSketchfab.text = activity.getString(labelRes)
            textViewViewOnSketchfab.setOnClickListener {
                // The popup is dismissed before the chosen action runs; a holder without a popup
                // throws here.
                val popupWindow = contextMenuViewHolder.popupWindow ?: throw UninitializedPropertyAccessException("popupWindow")
                popupWindow.dismiss()
                action()
            }
            textViewRenameProject.setOnClickListener(
                ProjectMenuClickListener(contextMenuViewHolder, activity, localProject)
            )
            textViewEditScan.setOnClickListener(
                ProjectMenuClickListener(activity, localProject, contextMenuViewHolder, 3)
            )
            textViewViewCaptures.setOnClickListener(
                ProjectMenuClickListener(activity, localProject, contextMenuViewHolder, 4)
            )
            // The reprocess label and icon appear when a model file already exists on disk;
            // otherwise the one-item form of the process plural is used.
            if (localProject.modelFile.exists())
            {
                textViewProcess.setText(R.string.action_reprocessProject)
                textViewProcess.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_reprocess, 0)
            } else
            {
                textViewProcess.text = activity.resources.getQuantityString(R.plurals.action_processProject, 1)
                textViewProcess.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_process, 0)
            }

            // Processing needs both a cancellable project and a connection at the moment the menu
            // is built.
            textViewProcess.isEnabled =
                    localProject.isCancellable && activity.connectivityHelper.isConnected()

            textViewProcess.setOnClickListener(
                PopupActionClickListener(activity, position, contextMenuViewHolder, 1)
            )
            textViewSelect.setOnClickListener(
                PopupActionClickListener(position, activity, contextMenuViewHolder)
            )
            // Visibility 0 is VISIBLE and 8 is GONE, so copy info shows only with extras on a
            // synced project.
            textViewCopyInfo.visibility =
                    if (showExtras && localProject.synced) 0 else 8
            textViewCopyInfo.setOnClickListener(
                ProjectMenuClickListener(activity, localProject, contextMenuViewHolder, 5)
            )

            textViewExport.visibility =
                    if (showExtras) 0 else 8

            textViewExport.setOnClickListener(
                ProjectMenuClickListener(activity, localProject, contextMenuViewHolder, 0)
            )
            // Post-processing shows only when advanced settings are on in prefs and the project is
            // synced.
            textViewPostProcess.visibility =
                    if (activity.getPrefs().advancedSettings && localProject.synced) 0 else 8
            textViewPostProcess.setOnClickListener(
                ProjectMenuClickListener(contextMenuViewHolder, localProject, activity)
            )
            textViewDeleteProject.isEnabled = localProject.isIdle
            textViewDeleteProject.setOnClickListener(
                PopupActionClickListener(activity, position, contextMenuViewHolder, 0)
            )
            // Size 0 with mode 0 (UNSPECIFIED) lets the layout report its natural size, which
            // becomes the popup's width and height.
            val msp = View.MeasureSpec.makeMeasureSpec(0, 0)
            layout.measure(msp, msp)
            val r1 = layout.measuredWidth
            val r2 = layout.measuredHeight
            contextMenuViewHolder.popupWindow = PopupWindow(layout, r1, r2, true)
            // r5 is the gap kept between the anchor and the popup in both placements.
            val r5 = b4_2.a(activity, 8.0f).toInt()

            // anchor's top relative to the activity's root view
            val bindingRoot = activity.binding.root
            val rootLocation = IntArray(2)
            val anchorLocation = IntArray(2)
            bindingRoot.getLocationOnScreen(rootLocation)
            anchor.getLocationOnScreen(anchorLocation)
            val anchorTop = anchorLocation[1] - rootLocation[1]

            // below the anchor if the menu fits there, otherwise above it
            val root = activity.binding.root
            // Room below is the root's height minus its bottom padding, the anchor's top, the
            // anchor's height and the gap; e.g. 2000 - 0 - 600 - 100 - 20 = 1280 fits a 500-high
            // menu. Otherwise the offset -r2 - anchor height - r5 lifts the popup above the
            // anchor. 8388613 is Gravity.END.
            if (root.height - root.paddingBottom - anchorTop - anchor.height - r5 >= r2)
            {
                (contextMenuViewHolder.popupWindow as PopupWindow).showAsDropDown(anchor, 0, r5, 8388613)
            }
            else
            {
                (contextMenuViewHolder.popupWindow as PopupWindow).showAsDropDown(anchor, 0, -r2 - anchor.height - r5, 8388613)
            }
        }
    }

    companion object
    {
        // Sharing or updating needs a project that is ready to share and whose model is not
        // outdated.
        private fun canExportNow(localProject: LocalProject): Boolean =
            localProject.isReadyToShare && !localProject.isModelOutdated
    }
}
