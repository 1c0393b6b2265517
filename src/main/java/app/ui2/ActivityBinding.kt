package app.ui2

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.helper.widget.Flow
import callbacks.SessionAction
import com.evrivel.realityscan.view.ChipInput.Operation
import com.google.android.material.chip.Chip

/**
 * A chip input: the items chosen so far, each shown as a removable chip placed by [flowView] (a Flow of the
 * ConstraintLayout that holds it), beside the [editText] where new ones are typed.
 */
class ActivityBinding<T>(val flowView: Flow, val editText: EditText) {
    private val chips = LinkedHashMap<T, Chip>()

    /** The items, in the order they were added. */
    val items: List<T> get() = ArrayList(chips.keys)

    /** Told of each change: the [Operation], the item and the number of items after it. */
    var binder: SessionAction? = null

    /** Told whether the text field has the focus, whenever that changes. */
    var focusListener: ((Any?) -> Unit)? = null
        set(value) {
            field = value
            editText.setOnFocusChangeListener { _, hasFocus -> value?.invoke(hasFocus) }
        }

    /** Adds [item] as a chip unless it is there already. */
    fun add(item: T) {
        if (item in chips) return
        val chip = Chip(editText.context).apply {
            id = View.generateViewId()
            text = item.toString()
            isCloseIconVisible = true
            setOnCloseIconClickListener { remove(item) }
        }
        (flowView.parent as ViewGroup).addView(chip, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        flowView.addView(chip)
        chips[item] = chip
        binder?.apply(Operation.Add, item, chips.size)
    }

    fun remove(item: T) {
        val chip = chips.remove(item) ?: return
        flowView.removeView(chip)
        (flowView.parent as ViewGroup).removeView(chip)
        binder?.apply(Operation.Remove, item, chips.size)
    }
}
