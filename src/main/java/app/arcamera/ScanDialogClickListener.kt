/*
 * Handles a button press on the camera permission dialogs. The reaction is fixed by the action
 * code given at construction, not by which button was pressed.
 */
package app.arcamera

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.evrivel.realityscan.scan.ar.ScanArActivity

class ScanDialogClickListener(
    val setup: ArCameraSetup,
    val action: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        when (action) {
            0 -> {
                // Marks the first request as used before asking again.
                setup.firstPermissionRequest = false
                setup.permissionLauncher.launch("android.permission.CAMERA")
            }

            1 -> {
                val context: Context = setup.activity
                // Opens the system app-details screen for this package, where the camera
                // permission can be granted by hand.
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                            "package",
                            context.packageName, null
                        )
                    )
                )
            }

            else -> (setup.listener.activity as ScanArActivity).finish()
        }
    }
}
