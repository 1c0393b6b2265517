/*
 * Applies one CaptureListActivity state change to the adapter and the UI, chosen by caseIndex.
 * Case 0 syncs selection mode and the selected count, then pads the list's bottom to match
 * whichever toolbar is showing. Case 1 saves showMasks to prefs. The last case saves the sort
 * order. Both of these update the adapter only on a real change and then show a snackbar naming
 * the new setting.
 */
package app.project.ui

import com.evrivel.realityscan.project.CaptureListActivity
import com.google.android.gms.internal.measurement.b4_2
import android.view.ViewGroup
import com.evrivel.realityscan.R
import com.evrivel.realityscan.view.SnackbarView
import app.onboarding.getPrefs

class CaptureListUpdater(
        val activity: CaptureListActivity,
        val caseIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                activity.adapter.selectionMode = activity.state.selecting
                // The count is read after the mode switch, so it reflects the new mode.
                activity.state.selectedCount = activity.adapter.selectedCount()
                // Keep the last items clear of the visible toolbar
                val padding: Int
                with(activity.binding) {
                    padding = (
                        if (activity.state.selecting) {
                            selectionToolLayout
                        } else {
                            defaultToolLayout
                        }
                    ).run {
                        // The padding is the toolbar height plus its bottom margin, with zero
                        // margin when the layout params carry none, plus b4_2.a(activity, 20F).
                        // Height reads 0 until the toolbar has been laid out.
                        height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) +
                            b4_2.a(activity, 20F).toInt()
                    }
                    captureList.setPadding(
                        captureList.paddingLeft,
                        captureList.paddingTop,
                        captureList.paddingRight,
                        padding,
                    )
                }
            }
            1 -> {
                activity.getPrefs().galleryShowMasks = activity.state.showMasks
                val value = activity.state.showMasks
                with(activity.adapter) {
                    // Refresh runs only on a real change; the preference write and snackbar happen
                    // every time.
                    if (value != showMasks) {
                        showMasks = value
                        refresh()
                    }
                }
                SnackbarView.showMessage(activity.binding.snackbarView,
                    activity.getString(
                        if (activity.state.showMasks) {
                            R.string.captureList_menu_masking_on
                        } else {
                            R.string.captureList_menu_masking_off
                        },
                    ),
                )
            }
            else -> {
                activity.getPrefs().gallerySortAsc = activity.state.sortAsc
                // reversed is the inverse of sortAsc. Example: sortAsc false gives descending
                // true; if reversed was false, it becomes true and the list refreshes.
                val descending = !activity.state.sortAsc
                with(activity.adapter) {
                    if (descending != reversed) {
                        reversed = descending
                        refresh()
                    }
                }
                SnackbarView.showMessage(activity.binding.snackbarView,
                    activity.getString(
                        if (activity.state.sortAsc) {
                            R.string.captureList_menu_order_asc
                        } else {
                            R.string.captureList_menu_order_desc
                        },
                    ),
                )
            }
        }
    }
}
