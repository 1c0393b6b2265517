package com.evrivel.realityscan.project.data

import delegate.LocalProjectPropertyDelegate
import java.io.Serializable
import kotlin.reflect.KProperty

class DefaultValueProperty(
    actualProperty: ie.q_2,
    propertyName: LocalProjectAction.Property,
    val defaultValue: Serializable
) : LocalProjectPropertyDelegate(actualProperty, propertyName) {
    // Falls back to the default value when nothing is stored
    override fun getValue(thisRef: LocalProject, property: KProperty<*>): Any? {
        // A stored null, or a value never set, reads as defaultValue without storing it.
        val value = super.getValue(thisRef, property)

        return value ?: defaultValue
    }
}
