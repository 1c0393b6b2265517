package app.onboarding

import com.evrivel.realityscan.util.muFalse
import com.evrivel.realityscan.util.mut
import com.evrivel.realityscan.util.mutempty
import j2.a_2

/**
 * The state of the Setting Activity.
 */
internal class SettingsState : a_2() {

    /**
     * Every field starts false, empty or 0, except heifVisible, which starts true.
     */
    var parentActivity: String by mutempty
    // current scanning mode
    var scanMode: String by mutempty
    // data usage text to display
    var dataUsage: String by mutempty
    var allowUseData: Boolean by muFalse
    // epic username display
    var epicUsername: String by mutempty
    // display app version
    var appVersionName: String by mutempty
    var appVersionCode: Int by mut(0)
    var server: String by mutempty
    // app session id
    var sessionId: String by mutempty
    var heifVisible: Boolean by mut(true)
    /**
     * Stored in prefs inverted, as forceJpeg.
     */
    var heifOn: Boolean by muFalse
    var advancedSettingsAvailable: Boolean by muFalse
    var advancedSettingsVisible: Boolean by muFalse
    /**
     * Formatted text of the chosen capture resolution. The click listener sets it together with
     * prefs captureResolution.
     */
    var advancedPhotoRes: String by mutempty
    var advancedBgMaskFullRes: Boolean by muFalse
    var advancedCaptureRaw: Boolean by muFalse
    var advancedMosaicingTexturing: Boolean by muFalse
    var advancedFeatureDetectionQualityHigh: Boolean by muFalse
}
