/*
 * Reacts to text edits in one of two ways, chosen by kind. Kind 0 notifies an optional listener on
 * each change; any other kind filters the category list of a ProjectShareActivity by the typed
 * words. Only onTextChanged does work, and the before and after callbacks do nothing for either
 * kind. When filtering, the text becomes lowercase terms, the indices picked out by a TermsFilter
 * form a set, and the adapter is refreshed only when that set differs from its current selection.
 */
package app.search

import android.text.Editable
import android.text.TextWatcher
import app.project.ui.CategoryAdapter
import app.input.Listener
import app.matching.TermsFilter
import com.evrivel.realityscan.project.ProjectShareActivity
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale

class SearchTextWatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : TextWatcher {
    private fun ignoreEditable(s: Editable?) { }

    private fun ignoreEditableForFilter(s: Editable?) { }

    private fun ignoreTextChange(start: Int, before: Int, count: Int, seq: CharSequence?) { }

    private fun ignoreTextChangeForFilter(start: Int, before: Int, count: Int, seq: CharSequence?) { }

    override fun afterTextChanged(seq: Editable?) {
        when (kind) {
            0 -> { }
            else -> { }
        }
    }

    override fun beforeTextChanged(seq: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> { }
            else -> { }
        }
    }

    override fun onTextChanged(seq: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {
                val listener = target as Listener?
                listener?.onInputChanged()
            }
            else -> {
                val activity = target as ProjectShareActivity
                val adapter: CategoryAdapter = activity.categoryAdapter
                val text = seq.toString()
                // Empty text clears the hidden set, but the list redraws only if something was
                // hidden before.
                if (text.length == 0) {
                    if (!adapter.selected.isEmpty()) {
                        adapter.selected = emptySet()
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    val locale = Locale.getDefault()
                    // Splitting on single spaces yields empty pieces for repeated, leading or
                    // trailing spaces, so "a  b" gives "a", "", "b", and the loop below drops the
                    // empty one.
                    val searchTerms = text.lowercase(locale).split(' ')
                    val terms = ArrayList<String>()
                    for (item in searchTerms) {
                        if (item.length > 0) {
                            terms.add(item)
                        }
                    }
                    // Indices of the categories missing one of the search terms: their rows are
                    // hidden.
                    val matches = (adapter.items as Iterable<*>).withIndex().asSequence()
                        .filter(TermsFilter(1, terms))
                        .map { it.index }

                    // Builds the set without an intermediate list: no index gives an empty set,
                    // one index a single-element set, and more an insertion-ordered set of all
                    // indices.
                    val newSet: Set<Int>
                    val iterator = matches.iterator()
                    if (!iterator.hasNext()) {
                        newSet = emptySet()
                    } else {
                        val firstValue = iterator.next()
                        if (!iterator.hasNext()) {
                            newSet = setOf(firstValue)
                        } else {
                            val linkedHashSet = LinkedHashSet<Int>()
                            linkedHashSet.add(firstValue)
                            while (iterator.hasNext()) {
                                linkedHashSet.add(iterator.next())
                            }
                            newSet = linkedHashSet
                        }
                    }

                    // Sets compare by contents, so an edit that hides the same rows causes no
                    // redraw.
                    if (newSet != adapter.selected) {
                        adapter.selected = newSet
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
