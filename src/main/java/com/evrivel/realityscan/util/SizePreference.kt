package com.evrivel.realityscan.util

import android.content.SharedPreferences
import android.util.Size
import androidx.core.content.edit
import kotlin.reflect.KProperty

/** A [Size] in a SharedPreferences, stored as "WxH"; null when unset. */
internal class SizePreference(private val prefs: SharedPreferences) {
    operator fun getValue(thisRef: Prefs, property: KProperty<*>): Size? =
        prefs.getString(property.name, null)?.let { Size.parseSize(it) }

    operator fun setValue(thisRef: Prefs, property: KProperty<*>, value: Size?) {
        prefs.edit { if (value == null) remove(property.name) else putString(property.name, value.toString()) }
    }
}
