/*
 * Runs one of four actions on the share screen, chosen by the mode given at construction. Modes 0
 * and 2 store the Boolean argument in activity.state, and the other modes launch share work in
 * lifecycleScope. The Boolean cast throws for a null or non-Boolean argument.
 */
package app.project.ui

import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.project.ProjectShareActivity
import kotlinx.coroutines.launch

class ShareActions(private val activity: ProjectShareActivity, private val mode: Int): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> activity.state.finalizing = p1 as Boolean
            1 -> {
                activity.lifecycleScope.launch { ProjectShareActivity.shareProject(activity) }
            }
            2 -> activity.state.categoriesVisible = p1 as Boolean
            // The account is linked: its type decides whether the model may be private.
            else -> {
                activity.lifecycleScope.launch { activity.runShareTask(4) }
            }
        }
    }

}
