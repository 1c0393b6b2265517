/*
 * After each layout pass, recomputes the categories' bottom margin in the share screen's state.
 * The value comes from how far the recycler's bottom plus the current margin goes past the scroll
 * view's height.
 */
package app.project.ui

import android.view.ViewTreeObserver
import com.evrivel.realityscan.project.ProjectShareActivity
import com.google.android.gms.internal.measurement.b4_2
import kotlin.math.max
import kotlin.math.min

class ShareLayoutListener(
    @JvmField val activity: ProjectShareActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val scrollBottom = activity.binding.scrollView.height
        val recyclerBottom = activity.binding.recyclerView.bottom
        val bottomMargin = activity.state.categoriesMarginBottom
        // The overflow plus b4_2.a(activity, 16f) is clamped between 0 and b4_2.a(activity, 200f).
        // The stored margin feeds the next pass.
        val clampedBias = max(
            0.0f,
            min(
                b4_2.a(activity, 200.0f),
                b4_2.a(activity, 16.0f) + (bottomMargin + recyclerBottom - scrollBottom)
            )
        )
        activity.state.categoriesMarginBottom = clampedBias
    }
}
