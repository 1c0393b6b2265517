/*
 * Runs the action of a dialog button chosen by kind, casting arg1 and arg2 to what that action
 * needs: kind 0 opens the store page and then runs a callback, kind 1 deletes a project on the
 * activity's lifecycle scope, and every other kind renames a project from an edit field. A wrong
 * argument type for the kind throws ClassCastException only when the button is clicked.
 */
package com.evrivel.realityscan.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectRenameFunction
import kotlinx.coroutines.launch
import com.evrivel.realityscan.databinding.LayoutProjectEditBinding

/**
 * Dialog button handler; [kind] selects the action and [arg1]/[arg2] carry its inputs.
 */
class DialogClickHandler(
    val arg1: Any?,
    val kind: Int,
    val arg2: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evrivel.realityscan"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val chooserIntents = (arg1 as Context).packageManager.queryIntentActivities(intent, 0)
                // Only when exactly one activity matches is it started directly; zero or several
                // matches go through the chooser.
                if (chooserIntents.size == 1) {
                    arg1.startActivity(intent)
                }
                else {
                    // Let the user pick when more than one store can open the link
                    val chooser = Intent.createChooser(intent, arg1.getString(R.string.updateRequired_chooseStore))
                    arg1.startActivity(chooser)
                }
                (arg2 as () -> Unit)()
                return
            }
            1 -> {
                val activity = arg1 as ProjectDetailActivity
                val project = arg2 as LocalProject
                // deleteProject is called in a coroutine on the activity's lifecycle scope, so
                // onClick returns at once without waiting for it.
                activity.lifecycleScope.launch {
                    activity.deleteProject(project)
                }
                return
            }
            else -> {
                val nameField = (arg1 as LayoutProjectEditBinding).editText
                val newName = nameField.text.toString()
                // Blank input such as three spaces is ignored; any other text is passed on exactly
                // as typed.
                if (newName.isNotBlank()) (arg2 as ProjectRenameFunction)(newName)
                return
            }
        }
    }
}
