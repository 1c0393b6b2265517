/*
 * Picks the action for a dialog button press from kind, and ignores which. Kind 0 clears
 * owner.isFocusing and launches the CAMERA permission request, kind 1 opens this app's details
 * page in system settings, and any other value finishes the listener's activity.
 */
package app.camera5

import android.content.Intent

class DialogClickListener(
    val owner: ProCameraSetup,
    val kind: Int,
) : android.content.DialogInterface.OnClickListener {
    override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
        when(kind) {
            0 -> {
                owner.isFocusing = false
                owner.permissionLauncher.launch("android.permission.CAMERA")
            }
            1 -> {
                val context = owner.activity
                context.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", context.getPackageName(), null)))
            }
            else -> {
                owner.listener.activity.finish()
            }
        }
    }
}
