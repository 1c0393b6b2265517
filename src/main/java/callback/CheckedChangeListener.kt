package callback

import android.widget.CompoundButton

/** A binding that handles its switches' changes, told apart by the number each listener carries. */
interface ClickHandler {
    fun handleCheckedChange(id: Int, buttonView: CompoundButton, isChecked: Boolean)
}

/** Checked-change listener of a binding class: passes the change on with the number of the switch. */
class CheckedChangeListener(private val handler: ClickHandler, private val id: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        handler.handleCheckedChange(id, buttonView, isChecked)
    }
}
