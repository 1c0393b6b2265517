/*
 * Wraps one SharedPreferences instance as a public property.
 */
package com.evrivel.realityscan.util

import android.content.SharedPreferences

class PrefsHolder(
    val prefs: SharedPreferences
)
