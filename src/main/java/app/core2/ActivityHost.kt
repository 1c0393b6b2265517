package app.core2

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's activities: an AppCompatActivity (action bar, lifecycle scope, result launchers). */
open class ActivityHost : AppCompatActivity()
