/*
 * Dialog click handler for SettingsActivity whose behaviour depends on kind. Kind 0 clears the
 * user prefs, then clears the user in a coroutine. Any other kind applies the capture resolution
 * that was clicked.
 */
package app.onboarding

import android.content.DialogInterface
import android.util.Size
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.SettingsActivity
import kotlinx.coroutines.launch

class SettingsDialogClickListener(private val activity: SettingsActivity, private val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                activity.getPrefs().clearUserPrefs()
                activity.lifecycleScope.launch {
                    activity.clearUser()
                }
            }
            else -> {
                // The value of which is used as an index into captureResolutions, so that list
                // must be in the same order as the dialog items.
                val size: Size = activity.captureResolutions[which]
                activity.state.advancedPhotoRes = SettingsActivity.formatResolution(size)
                activity.getPrefs().captureResolution = size
                dialog.dismiss()
            }
        }
    }
}
