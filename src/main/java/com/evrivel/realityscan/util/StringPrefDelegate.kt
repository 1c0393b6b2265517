/*
 * Property delegate on Prefs that keeps a nullable string in SharedPreferences under the
 * property's name, falls back to defaultValue when the key is absent, and saves each write with
 * apply.
 */
package com.evrivel.realityscan.util

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/** Strings in a SharedPreferences. */
class StringPreference(private val prefs: SharedPreferences, private val defaultValue: String?) {
  operator fun getValue(thisRef: Prefs, property: KProperty<*>): String? = this.prefs.getString(property.name, this.defaultValue)

  operator fun setValue(thisRef: Prefs, property: KProperty<*>, value: String?) {
    val editor = this.prefs.edit()
    editor.putString(property.name, value)
    editor.apply()
  }
}
