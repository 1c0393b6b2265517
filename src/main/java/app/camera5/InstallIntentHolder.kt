package app.camera5

import android.app.PendingIntent

/** Holds the [PendingIntent] that starts an install. */
class InstallIntentHolder(val installIntent: PendingIntent) : NetworkType(null, null)
