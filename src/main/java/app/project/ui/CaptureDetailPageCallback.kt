/*
 * Keeps the capture detail screen's title, swipe state, mask button and analytics in step with
 * whichever page the pager shows.
 */
package app.project.ui

import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import app.onboarding.getAnalytics
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.TitleBar

class CaptureDetailPageCallback(val activity: CaptureDetailActivity) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val b = activity.binding

        // When the list is reversed, the title counts from the other end. With 5 items, position 0
        // gives index 5-0-1 = 4, so the title reads 5 of 5.
        val titleIndex =
            if (activity.reversed) activity.items.size - position - 1 else position

        (b.titleBar as TitleBar).text =
            activity.getString(
                R.string.captureDetail_title,
                titleIndex + 1,
                activity.items.size
            )

        (activity.binding.viewPager as ViewPager2).setUserInputEnabled(true)
        (activity.binding.buttonMenuMask as Button).isEnabled = activity.items[position].maskFile != null

        // Each selection logs an image-view event that is flagged true when the capture failed
        // alignment. The mask button above is enabled only when the item has a mask file.
        activity.getAnalytics().submitEvent(
            AEvent.ImageView(
                activity.items[position].alignStatus == CaptureAlign.Fail
            )
        )
    }
}
