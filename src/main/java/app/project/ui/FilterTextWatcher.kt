package app.project.ui

import android.text.Editable
import android.text.TextWatcher
import app.dialog.AppCompatPlaceholderHelper

internal class FilterTextWatcher(private val inputView: h.f?, private val callback: m.p2_2) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(text: Editable?) {
        // Throws NullPointerException on every edit if inputView was null; only this callback
        // acts.
        AppCompatPlaceholderHelper(inputView!!, callback)
    }

}
