/*
 * Runs once sharing has finished. A caseId of 0 refreshes the activity's adapter, and any other
 * value shows a finished message.
 */
package app.project.ui

import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.CoroutineScope

internal class ShareFinishedCoroutine(private val activity: ProjectListActivity, private val caseId: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
    when (caseId) {
    0 -> {
        activity.refreshAdapter()
    }
    else -> {

                // The object from d1_2.c is anchored to addFab and given the message before it is
                // shown.
                val snackbar = d1_2.c(activity.binding.root)
                snackbar.anchorTo(activity.binding.addFab)
                snackbar.setMessageRes(R.string.projectState_sharing_finished)
                snackbar.show()
            }
    }
    }
}
