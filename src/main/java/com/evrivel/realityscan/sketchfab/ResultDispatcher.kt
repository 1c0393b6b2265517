/*
 * Serves as the single activity-result callback for several launchers, choosing its branch from an
 * integer code set at construction. The untyped obj and result are cast to the types that code
 * expects. A cast throws if the caller pairs a code with the wrong object or result type.
 */
package com.evrivel.realityscan.sketchfab

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.project.ProjectProcessActivity
import com.evrivel.realityscan.project.ProjectProcessContract
import com.evrivel.realityscan.project.ProjectShareActivity
import kotlinx.coroutines.launch
import app.scan.ScanBaseActivity

class ResultDispatcher(private val what: Int,
                       private val obj: Any) : ActivityResultCallback<Any?>
{
    override fun onActivityResult(result: Any?)
    {
        // Code 0 handles Sketchfab linking, codes 1 and 2 trigger publishing from the process and
        // share screens, and any other value handles a processing result.
        when (what) {
            0 -> {
                val obj = obj as SketchfabLinker
                val output = result as SketchfabOutput?
                if (output != null) {
                    // A non-null output is handed to the linker in a coroutine bound to the
                    // activity's lifecycle. A null output, meaning no result came back, only calls
                    // extraAction with false.
                    obj.activity.lifecycleScope.launch { obj.invoke(output) }
                }
                else {
                    obj.extraAction?.invoke(false)
                }
            }
            1 -> {
                val activity = obj as ProjectProcessActivity
                // The Boolean value is never read, and publishing starts whatever it is. The cast
                // still throws if the result is null or not a Boolean.
                result as Boolean
                activity.lifecycleScope.launch { activity.onPublish() }
            }
            2 -> {
                val activity = obj as ProjectShareActivity
                result as Boolean
                activity.lifecycleScope.launch { activity.onPublish() }
            }
            else -> {
                val activity = obj as ScanBaseActivity
                val output = result as ProjectProcessContract.Output
                // Result codes: 1 = processed, 2 = process later
                when (output) {
                    ProjectProcessContract.Output.Processed -> {
                        activity.setResult(1)
                        activity.finish()
                    }
                    ProjectProcessContract.Output.ProcessLater -> {
                        activity.setResult(2)
                        activity.finish()
                    }
                    // None leaves the activity open and sets no result.
                    ProjectProcessContract.Output.None -> {}
                }
            }
        }
    }
}
