/*
 * Same pattern for Int: the key is the property name, default is returned until a value is
 * written, and delegation works only for properties declared on Prefs.
 */
package com.evrivel.realityscan.util

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.reflect.KProperty

internal class IntPreference(
    private val prefs: SharedPreferences,
    private val default: Int
) {
    operator fun getValue(thisRef: Prefs, property: KProperty<*>): Int =
        prefs.getInt(property.name, default)

    operator fun setValue(thisRef: Prefs, property: KProperty<*>, value: Int) {
        prefs.edit { putInt(property.name, value) }
    }
}
