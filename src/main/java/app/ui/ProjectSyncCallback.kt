package app.ui

import android.view.inputmethod.EditorInfo
import app.project.ui.TagInputWatcher

/**
 * Kind 21, the share form's tag field losing the focus: the text typed there is taken as a tag, as the keyboard's
 * Next action takes it.
 */
class ProjectSyncCallback(private val kind: Int, private val target: Any?) : (Any?) -> Unit {
    override fun invoke(hasFocus: Any?) {
        if (hasFocus as Boolean) return
        val watcher = target as TagInputWatcher
        watcher.onEditorAction(watcher.input.editText, EditorInfo.IME_ACTION_NEXT, null)
    }
}
