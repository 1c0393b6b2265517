package app.callback

import callbacks.SessionAction
import com.evrivel.realityscan.project.ProjectShareActivity

/**
 * Kind 3, the share form's tag input: the number of tags after a change goes to the form's state.
 */
class ProcessCallback(private val kind: Int, private val target: Any?) : SessionAction {
    override fun apply(a: Any?, b: Any?, c: Any?): Any? {
        (target as ProjectShareActivity).state.tagsCount = c as Int
        return Unit
    }
}
