/*
 * Handles an option-picker result for SettingsActivity, chosen by kind. Kind 0 maps the picked
 * option to the data-usage pref, and any other kind stores it as the scanning mode. In both cases
 * a changed value is saved and a SettingsChange analytics event is sent with the screen name. An
 * unchanged pick or Dismissed does nothing.
 */
package app.onboarding

import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.evrivel.realityscan.util.analytics.Setting
import androidx.activity.result.ActivityResultCallback

class SettingsResultCallback(private val activity: SettingsActivity, private val kind: Int) : ActivityResultCallback<CallbackResult> {

    override fun onActivityResult(result: CallbackResult) {
        when (kind) {
            0 -> {
                when (result) {
                    is PickedOption -> {
                        // Any nonzero optionId means Wi-Fi plus mobile data, and 0 means Wi-Fi
                        // only. For example, if the stored value is false and the option is 1,
                        // they differ, so the pref becomes true and WiFiPlusMobileData is logged.
                        if (activity.getPrefs().dataUsage != (result.optionId != 0)) {
                            activity.getPrefs().dataUsage = result.optionId != 0
                            val dataUsage = if (activity.getPrefs().dataUsage) {
                                AParam.DataUsage.WiFiPlusMobileData
                            } else {
                                AParam.DataUsage.WiFi
                            }
                            activity.getAnalytics().submitEvent(
                                AEvent.SettingsChange(Setting.DataUsage, dataUsage, activity.screenName)
                            )
                        }
                    }
                    Dismissed -> {
                    }
                }
            }
            else -> {
                when (result) {
                    is PickedOption -> {
                        if (activity.getPrefs().scanningMode != result.optionId) {
                            activity.getPrefs().scanningMode = result.optionId
                            // Reads back the value just written. An optionId outside 0 to 3 is
                            // already stored when IllegalStateException is thrown, and no event is
                            // sent.
                            val scanningMode = when (activity.getPrefs().scanningMode) {
                                0 -> AParam.ScanningMode.Ask
                                1 -> AParam.ScanningMode.AR
                                2 -> AParam.ScanningMode.Pro
                                3 -> AParam.ScanningMode.Object
                                else -> throw IllegalStateException(
                                    "Invalid scan mode: ${activity.getPrefs().scanningMode}"
                                )
                            }
                            activity.getAnalytics().submitEvent(
                                AEvent.SettingsChange(Setting.ScanningMode, scanningMode, activity.screenName)
                            )
                        }
                    }
                    Dismissed -> {
                    }
                }
            }
        }
    }
}
