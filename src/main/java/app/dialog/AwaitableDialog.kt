package app.dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CompletableDeferred

/**
 * A dialog whose answer can be awaited: the buttons set on [builder] with a DialogClickListener on this dialog
 * complete it with the button pressed (DialogInterface.BUTTON_*); dismissing it without a button gives null.
 */
class AwaitableDialog(context: Context) {
    val builder = MaterialAlertDialogBuilder(context)
    private val result = CompletableDeferred<Int?>()

    /** The button [which] was pressed. */
    fun complete(which: Int) {
        result.complete(which)
    }

    /** Shows the dialog and waits for its answer; a cancelled wait closes the dialog. */
    suspend fun await(): Int? {
        val dialog = builder.setOnDismissListener { result.complete(null) }.show()
        try {
            return result.await()
        } finally {
            dialog.dismiss()
        }
    }
}
