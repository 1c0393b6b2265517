package com.evrivel.realityscan.util

import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.Observable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A bindable value derived from other properties of [owner]: [expression] is evaluated again whenever one of the
 * owner's properties changes, and a new result notifies the owner's observers with [id].
 */
class BindableExpression<T>(private val owner: BaseObservable, private val id: Int, private val expression: () -> Any?) :
    ReadOnlyProperty<Any, T> {
    private var value: Any? = evaluate()

    init {
        owner.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                val latest = evaluate()
                if (value != latest) {
                    value = latest
                    owner.notifyPropertyChanged(id)
                }
            }
        })
    }

    /** A failing expression (one reading a property not yet initialized) gives null. */
    private fun evaluate(): Any? = try {
        expression()
    } catch (e: Exception) {
        Log.e("DerivedBaseObservableField", "Failed to evaluate expression. Make sure that expression doesn't use yet uninitialized properties.", e)
        null
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T = value as T
}
