package com.evrivel.realityscan.util

import com.evrivel.realityscan.api.functions.KindDispatchFunction1
import com.evrivel.realityscan.project.data.LazyValueSupplier
import j2.ObservableBase
import j2.ObservableList

open class ChangeNotifier : ObservableBase() {
    /**
     * Observers are listed by change kind. Kind 0 holds every observer and is created up front, so
     * observe can read it without a null check.
     */
    private val staticObserversNull = LinkedHashMap<Int, MutableList<KindDispatchFunction1>>(mapOf(0 to ArrayList<KindDispatchFunction1>()))

    private val lazyValue = lazy(LazyValueSupplier(3))


    /**
     * Kinds with no registered observers are ignored. The observable argument is not used.
     */
    final override fun notifyChanged(kind: Int, observable: ObservableList) {
        val observers = staticObserversNull[kind] ?: return
        for (observer in observers) {
            observer(kind)
        }
    }

    /**
     * Registers update under kind 0 and under each listed field. A field listed twice is added
     * twice to its list and fires update twice.
     */
    fun observe(fields: IntArray, update: () -> Unit) {
        val dispatchFunction = KindDispatchFunction1(update, this, fields, 2)
        val observersKind0 = staticObserversNull[0]!!
        observersKind0.add(dispatchFunction)
        for (element in fields) {
            staticObserversNull.getOrPut(element) { ArrayList() }.add(dispatchFunction)
        }
    }
}
