/*
 * Runs a page's carousel only while its view is attached: attaching launches it in the activity's
 * lifecycle scope, and detaching cancels it.
 */
package app.onboarding

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.OnboardingActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pages.PageItem

internal class AttachStateListener(
    private val activity: OnboardingActivity,
    private val owner: OnboardingAdapter,
    private val state: PageItem,
    private val index: Int,
) : View.OnAttachStateChangeListener {
    private var job: Job? = null

    override fun onViewAttachedToWindow(view: View) {
        // Because the job lives in the activity's lifecycle scope, it also stops when the activity
        // is destroyed, even if no detach arrives.
        job = activity.lifecycleScope.launch {
            OnboardingAdapter.startCarousel(owner, state, index)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        job?.cancel()
    }
}
