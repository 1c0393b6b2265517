/*
 * Handles clicks for an ActivityBinding in two modes: mode 0 maps the clicked chip back to its
 * item, and any other mode focuses the search input.
 */
package app.ui2

import android.view.View
import android.widget.EditText

import com.google.android.material.chip.Chip

class ChipClickListener(val owner: ActivityBinding, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (this.mode) {
            0 -> {
                val chip = v as Chip
                val name = chip.getText().toString()
                // Takes the first item whose toString equals the chip's text, and no match does
                // nothing.
                owner.getItems().find { it.toString() == name }?.let { owner.onChipSelected(it, chip) }
            }
            else -> (owner.getSearchInput() as EditText).requestFocus()
        }
    }
}
