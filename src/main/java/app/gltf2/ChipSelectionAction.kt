package app.gltf2

import app.project.ui.CategoryAdapter
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.ProjectShareActivity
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
                // An unselected position adds the category as a chip. A selected one removes it.
                if (!adapter.items[position].selected) {
                    context.categoryInput.add(category)
                } else {
                    val categoryInput = context.categoryInput
                    categoryInput.remove(category)
                }
            }
        }
    }
}
