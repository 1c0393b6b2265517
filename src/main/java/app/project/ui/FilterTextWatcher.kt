package app.project.ui

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import com.evrivel.realityscan.databinding.LayoutProjectEditBinding

internal class FilterTextWatcher(private val inputView: AlertDialog?, private val callback: LayoutProjectEditBinding) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(text: Editable?) {
        // Throws NullPointerException on every edit if inputView was null; only this callback
        // acts.
        updateConfirmButton(inputView!!, callback)
    }

}

/** The dialog's confirm button is enabled only while the name field holds more than blanks. */
internal fun updateConfirmButton(dialog: AlertDialog, binding: LayoutProjectEditBinding) {
    // The button exists only once the dialog is shown; before that there is nothing to update.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = binding.editText.text.isNotBlank()
}
