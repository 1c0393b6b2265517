package app.scan.ui

import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.project.ProjectDetailActivity
import kotlinx.coroutines.launch

/**
 * kind picks the type activity is cast to: 0 for project detail, 1 for AR scan, any other value
 * for pro scan.
 */
class FlagsCallback(val kind: Int) : (Any?, Any?, Any?, Any?) -> Any? {

    var activity: androidx.activity.ComponentActivity? = null

    fun setActivity(activity: androidx.activity.ComponentActivity?): FlagsCallback? {
        this.activity = activity
        // Returns null when no activity is given, so the caller gets no callback to register.
        return if (activity != null) this else null
    }

    override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val act = activity as ProjectDetailActivity
                val b0 = p0 as Boolean
                val b1 = p1 as Boolean
                val b2 = p2 as Boolean
                val b3 = p3 as Boolean
                // With the bounding box hidden, the fixed ortho view is turned instead; if there
                // is none, nothing is turned.
                val bbView = if (act.state.showBoundingBox) act.state.boundingBoxState.bbView else (act.rendering.fixedOrthoView ?: return null)
                val newView = when {
                    // Vertical input wins when both axes are set. The first flag of each pair is
                    // passed as the direction, so b2 alone turns with false.
                    b0 || b2 -> bbView.turnVertically(b0)
                    b1 || b3 -> bbView.turnHorizontally(b1)
                    else -> return null
                }
                if (act.state.showBoundingBox) {
                    act.state.boundingBoxState.bbView = newView
                } else {
                    // Runs in the activity's lifecycle scope, so the apply is cancelled if the
                    // activity is destroyed first.
                    act.lifecycleScope.launch {
                        act.applyBoundingBoxView(newView)
                    }
                }
                return null
            }
            // For the merge with the scan screens (ScanArActivity, ScanProActivity):
            // 1 -> {
            //     val act = activity as ScanArActivity
            //     act.updateBoundingBoxView(p0 as Boolean, p1 as Boolean, p2 as Boolean, p3 as Boolean)
            //     return null
            // }
            // else -> {
            //     val act = activity as ScanProActivity
            //     act.updateBoundingBoxView(p0 as Boolean, p1 as Boolean, p2 as Boolean, p3 as Boolean)
            //     return null
            // }
            else -> throw IllegalStateException("The scan screens are not in the build yet")
        }
    }
}
