package app.project.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.evrivel.realityscan.databinding.LayoutProjectEditBinding

// Custom OnShowListener that requests focus on an EditText when the dialog is shown
class DialogFocusListener(
    private val targetDialog: AlertDialog?,
    private val editText: LayoutProjectEditBinding
) : DialogInterface.OnShowListener {

    // Called when the associated AlertDialog is shown
    override fun onShow(dialog: DialogInterface?) {
        editText.editText.requestFocus() // Set focus to the provided EditText
        // Throws if built with a null dialog; the dialog passed to onShow is ignored.
        updateConfirmButton(targetDialog!!, editText)
    }
}
