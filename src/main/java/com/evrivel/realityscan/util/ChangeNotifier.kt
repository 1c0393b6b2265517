/*
 * Fans data-binding property-change callbacks out to update lambdas keyed by BR property id.
 * observe wraps each lambda so that an exception is logged instead of thrown, then files it under
 * id 0 and under every id it lists. onPropertyChanged runs the list for the reported id, so a
 * whole-object change reported as id 0 runs every registered lambda.
 */
package com.evrivel.realityscan.util

import android.util.Log
import androidx.databinding.Observable
import com.evrivel.realityscan.BR

open class ChangeNotifier : Observable.OnPropertyChangedCallback() {
    /**
     * Key 0 is seeded so that observe can append to it with !!. An id nobody registered for has no
     * entry, and its changes are ignored.
     */
    private val staticObserversNull = LinkedHashMap<Int, MutableList<(Int) -> Unit>>(mapOf(0 to ArrayList<(Int) -> Unit>()))

    /** The bindable property names by BR id, for the log. */
    val fields: Map<Int, String> by lazy { BR::class.java.fields.associate { it.getInt(null) to it.name } }

    final override fun onPropertyChanged(observable: Observable?, kind: Int) {
        val observers = staticObserversNull[kind] ?: return
        for (observer in observers) {
            observer(kind)
        }
    }

    fun observe(fields: IntArray, update: () -> Unit) {
        val dispatchFunction: (Int) -> Unit = { changedField: Int ->
            try {
                update()
            } catch (t: Exception) {
                val changedName = this.fields[changedField] ?: changedField.toString()
                Log.e(
                    "OnPropertyChangeRegister",
                    "Listener invoked by field \"" + changedName + "\" registered for fields [" + fields.joinToString(", ") { field -> this.fields[field] ?: field.toString() } + "] failed",
                    t,
                )
            }
        }
        val observersKind0 = staticObserversNull[0]!!
        observersKind0.add(dispatchFunction)
        for (element in fields) {
            // A field id listed twice gets the same dispatcher twice and runs it twice per change.
            staticObserversNull.getOrPut(element) { ArrayList() }.add(dispatchFunction)
        }
    }
}
