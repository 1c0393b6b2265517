/*
 * Wraps a nullable project property delegate so that reads never return null. The stored value
 * comes from the parent delegate, and the given default takes its place whenever that value is
 * null.
 */
package com.evrivel.realityscan.project.data

import delegate.LocalProjectPropertyDelegate
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

class DefaultValueProperty<T : Any>(
    actualProperty: KMutableProperty0<T?>,
    propertyName: LocalProjectAction.Property,
    val defaultValue: T
) : LocalProjectPropertyDelegate<T?>(actualProperty, propertyName) {
    // Falls back to the default value when nothing is stored
    override fun getValue(thisRef: LocalProject, property: KProperty<*>): T {
        val value = super.getValue(thisRef, property)

        return value ?: defaultValue
    }
}
