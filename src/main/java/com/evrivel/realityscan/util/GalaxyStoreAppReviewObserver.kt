/*
 * Cleans up a review broadcast receiver when the project list activity is destroyed. It
 * unregisters the holder's receiver, ignoring any exception that raises, then removes itself from
 * the activity's lifecycle and clears the holder's receiver and listener.
 */
package com.evrivel.realityscan.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evrivel.realityscan.project.ProjectListActivity
import review.ReviewReceiverHolder

class GalaxyStoreAppReviewObserver(
    private val activity: ProjectListActivity,
    private val holder: ReviewReceiverHolder,
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        val holder: ReviewReceiverHolder = this.holder
        val activity: ProjectListActivity = this.activity

        try {
            activity.unregisterReceiver(holder.receiver)
        } catch (e: Exception) {
            // The receiver may not be registered any more
        }

        activity.lifecycle.removeObserver(this@GalaxyStoreAppReviewObserver)

        holder.receiver = null
        holder.listener = null
    }
}
