package app.gltf2

import android.view.View
import androidx.constraintlayout.helper.widget.Flow
import app.project.ui.CategoryAdapter
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.ProjectShareActivity
import com.google.android.material.chip.Chip
import java.nio.ByteBuffer

/**
 * Two-argument callback; [mode] 0 collects the indices read from a buffer,
 * any other mode updates the category chips of a [ProjectShareActivity].
 */
class ChipSelectionAction(val first: Any?, val mode: Int, val second: Any?) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            // Mode 0 collects the indices read from a buffer; its body stands in UsedVertexCollector.
            0 -> UsedVertexCollector(first as MutableSet<Int>, second as GltfAccessor)(p1 as ByteBuffer, p2 as Int)
            else -> {
                val adapter = first as CategoryAdapter
                val context = second as ProjectShareActivity
                val category = p1 as Category
                val position = p2 as Int
                // An unselected position adds the chip whose text equals category.toString(). A
                // selected one removes the category.
                if (!adapter.isCategorySelected(position)) {
                    val categoryInput = context.categoryInput
                    val text = category.toString()
                    // Looks up each id referenced by the Flow helper from its root view. Missing
                    // ids and non-Chip views are skipped, and the first chip with matching text
                    // wins.
                    val chip = (categoryInput.flowView as Flow).referencedIds.asSequence()
                        .map { id -> (categoryInput.flowView as Flow).rootView.findViewById<View>(id) }
                        .filterIsInstance<Chip>()
                        .firstOrNull { it.text == text }
                    // If no chip carries the text, nothing is added.
                    if (chip != null) {
                        categoryInput.addChip(category, chip)
                    }
                } else {
                    val categoryInput = context.categoryInput
                    categoryInput.removeCategory(category)
                }
            }
        }
    }
}
