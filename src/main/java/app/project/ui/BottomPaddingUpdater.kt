/*
 * When mode is 0, sets the capture list's bottom padding to the default tool layout's height, plus
 * its bottom margin, plus a value that b4_2.a derives from 20.0f. Any other mode reloads the
 * captures instead.
 */
package app.project.ui

import android.view.ViewGroup
import com.evrivel.realityscan.project.CaptureListActivity
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2

class BottomPaddingUpdater(
    val captureListActivity: CaptureListActivity,
    val mode: Int,
)
{
    suspend operator fun invoke()
    {
        if (mode == 0)
        {
            val layout =
                captureListActivity.binding.defaultToolLayout
            g0_2.a(layout)

            val list =
                captureListActivity.binding.captureList

            // keeps the end of the list clear of the selection menu
            val menu = captureListActivity.binding.defaultToolLayout
            // Only the bottom edge changes; left, top and right keep their current values. A tool
            // layout whose params carry no margins adds 0 for the margin.
            list.setPadding(
                list.paddingLeft,
                list.paddingTop,
                list.paddingRight,
                menu.height +
                        ((menu.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) +
                        b4_2.a(
                            captureListActivity,
                            20.0f
                        ).toInt()
            )
        }
        else
        {
            captureListActivity.loadCaptures()
        }
    }
}
