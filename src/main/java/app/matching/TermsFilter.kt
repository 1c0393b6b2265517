package app.matching

import com.evrivel.realityscan.util.ListItem
import java.util.Locale

/**
 * Kind 1, the share form's category search: true for a category (an indexed list item) whose name, lowercased,
 * misses one of the [terms], so that its row is hidden.
 */
class TermsFilter(private val kind: Int, private val terms: List<String>) : (IndexedValue<Any?>) -> Boolean {
    override fun invoke(item: IndexedValue<Any?>): Boolean {
        val name = ((item.value as ListItem).data.toString()).lowercase(Locale.getDefault())
        return terms.any { it !in name }
    }
}
