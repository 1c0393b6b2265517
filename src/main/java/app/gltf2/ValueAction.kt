/*
 * Is one SessionAction that has two unrelated behaviours, chosen by mode. Mode 0 widens a pair of
 * bounding Vectors to take in the vector passed as c. Any other mode applies a chip add or remove
 * to a ProjectShareActivity: it stores the count, toggles the matching adapter item and clears the
 * text on add. Both modes return Unit.
 */
package app.gltf2

import android.widget.EditText
import app.ui2.ActivityBinding
import callbacks.SessionAction
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.view.ChipInput.Operation
import geometry.Vector
import kotlin.math.max
import kotlin.math.min

class ValueAction(
    private val first: Any?,
    private val mode: Int,
    private val second: Any?
) : SessionAction {
    override fun apply(
        a: Any?,
        b: Any?,
        c: Any?
    ): Any? {
        when (mode) {
            0 -> {
                // Grows the bounds [lower, upper] so that they contain the vertex position.
                val lower = first as Vector
                val upper = second as Vector
                val position = c as Vector
                // For example, if lower.x is 1, upper.x is 3 and position.x is -2, lower.x becomes
                // -2 and upper.x stays 3.
                lower.x = min(lower.x, position.x)
                lower.y = min(lower.y, position.y)
                lower.z = min(lower.z, position.z)
                upper.x = max(upper.x, position.x)
                upper.y = max(upper.y, position.y)
                upper.z = max(upper.z, position.z)
            }

            else -> {
                val ap = first as ProjectShareActivity
                val content = (second as ActivityBinding<*>).editText
                val op = a as Operation
                val category = b as Category
                val filter = c as Int

                // The count is stored even when the category is not found in the adapter below.
                ap.state.categoryCount = filter
                // When no item holds this category, indexOfFirst returns -1 and the selection is
                // left unchanged.
                val i = ap.categoryAdapter.items.indexOfFirst { it.data == category }
                if (i != -1) ap.categoryAdapter.setSelected(i, op == Operation.Add)
                // The input text is cleared only on Add, and a remove keeps whatever was typed.
                if (op == Operation.Add) (content as EditText).setText(null)
            }
        }
        return Unit
    }
}
