/*
 * Handles a tap on one project-list popup entry. Mode 0 asks the activity to confirm deleting the
 * project at position, mode 1 starts a scan of it, and any other mode invokes the adapter's
 * binding callback for it. Every branch then dismisses the holder's popup.
 */
package app.project.ui

import android.view.View
import android.widget.PopupWindow
import app.popup.FilterPopupHolder
import com.evrivel.realityscan.project.ProjectListActivity

class PopupActionClickListener(
    @JvmField val activity: ProjectListActivity,
    @JvmField val position: Int,
    @JvmField val popupHolder: FilterPopupHolder,
    @JvmField val mode: Int
) : View.OnClickListener {

    /**
     * Same fields with position first, and mode fixed at 2, so taps take the else branch.
     */
    constructor(position: Int, activity: ProjectListActivity, popupHolder: FilterPopupHolder) :
        this(activity, position, popupHolder, 2)

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                activity.confirmDelete(listOf(position))
                (popupHolder.popupWindow as PopupWindow).dismiss()
            }

            1 -> {
                activity.startScan(listOf(position), false)
                (popupHolder.popupWindow as PopupWindow).dismiss()
            }

            else -> {
                // A position at or past the list's end, such as 5 with five visible projects,
                // skips the callback, but the popup still closes.
                if (position < activity.visibleProjects.size) {
                    activity.adapter.binding.invoke(position)
                }
                (popupHolder.popupWindow as PopupWindow).dismiss()
            }
        }
    }
}
