/*
 * Copies one SettingsState toggle into prefs, chosen by kind 0 to 3; any other kind writes the
 * feature detection quality.
 */
package app.onboarding

import com.evrivel.realityscan.SettingsActivity

class SettingsPrefSetterAction(private val activity: SettingsActivity, private val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                // The state holds whether HEIF is on, but the pref stores the opposite as
                // forceJpeg, so HEIF on writes false.
                activity.getPrefs().forceJpeg = !activity.state.heifOn
            }
            1 -> {
                activity.getPrefs().useMaskingFullRes = activity.state.advancedBgMaskFullRes
            }
            2 -> {
                activity.getPrefs().useRaw = activity.state.advancedCaptureRaw
            }
            3 -> {
                activity.getPrefs().mosaicingTexturing = activity.state.advancedMosaicingTexturing
            }
            else -> {
                activity.getPrefs().featureDetectionQualityHigh =
                    activity.state.advancedFeatureDetectionQualityHigh
            }
        }
    }
}
