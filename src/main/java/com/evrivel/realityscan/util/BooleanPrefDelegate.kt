/*
 * Backs a Boolean property with SharedPreferences, keyed by the property's own name, so renaming
 * the property orphans the stored value; default is returned until a value is written.
 */
package com.evrivel.realityscan.util

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.reflect.KProperty

internal class BooleanPreference(
    private val prefs: SharedPreferences,
    private val default: Boolean
) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
        prefs.getBoolean(property.name, default)

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        prefs.edit { putBoolean(property.name, value) }
    }
}
