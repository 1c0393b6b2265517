package app.camera5

import android.app.Activity
import android.app.PendingIntent

/** Holds the [PendingIntent] that starts an install. */
class InstallIntentHolder(val installIntent: PendingIntent) : ScanProcessingException(null, null) {
    /** Starts the install of the missing modules. */
    fun requestInstall(activity: Activity) {
        activity.startIntentSender(installIntent.intentSender, null, 0, 0, 0)
    }
}
