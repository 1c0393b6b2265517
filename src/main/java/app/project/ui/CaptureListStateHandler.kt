/*
 * A callback whose action is fixed by caseIndex: case 0 clears the activity's exporting flag, and
 * any other case casts p1 to Int, selects that position and turns on selection mode.
 */
package app.project.ui

import com.evrivel.realityscan.project.CaptureListActivity

class CaptureListStateHandler(
        val activity: CaptureListActivity,
        val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                activity.state.exporting = false
            }
            else -> {
                val index = p1 as Int
                activity.adapter.setSelected(index, true)
                activity.state.selecting = true
            }
        }
    }
}
