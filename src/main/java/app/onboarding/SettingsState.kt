/*
 * Holds the observable fields of the settings screen as a data binding BaseObservable. Each
 * property delegates to ObservableProperty, with a key that j1_2.a makes from the property's name
 * and a starting value. SettingsPrefSetterAction, SettingsDialogClickListener and
 * SettingsPrefSetterAction read and write some of these fields.
 */
package app.onboarding

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

/**
 * The state of the Setting Activity.
 */
class SettingsState : BaseObservable() {

    var parentActivity: String by ObservableProperty(j1_2.a("parentActivity"), "")
    // current scanning mode
    var scanMode: String by ObservableProperty(j1_2.a("scanMode"), "")
    // data usage text to display
    var dataUsage: String by ObservableProperty(j1_2.a("dataUsage"), "")
    var allowUseData: Boolean by ObservableProperty(j1_2.a("allowUseData"), false)
    // epic username display
    var epicUsername: String by ObservableProperty(j1_2.a("epicUsername"), "")
    // display app version
    var appVersionName: String by ObservableProperty(j1_2.a("appVersionName"), "")
    var appVersionCode: Int by ObservableProperty(j1_2.a("appVersionCode"), 0)
    var server: String by ObservableProperty(j1_2.a("server"), "")
    // app session id
    var sessionId: String by ObservableProperty(j1_2.a("sessionId"), "")
    var heifVisible: Boolean by ObservableProperty(j1_2.a("heifVisible"), true)
    /**
     * SettingsPrefSetterAction kind 0 stores this inverted, as the forceJpeg pref.
     */
    var heifOn: Boolean by ObservableProperty(j1_2.a("heifOn"), false)
    var advancedSettingsAvailable: Boolean by ObservableProperty(j1_2.a("advancedSettingsAvailable"), false)
    var advancedSettingsVisible: Boolean by ObservableProperty(j1_2.a("advancedSettingsVisible"), false)
    /**
     * Holds the text from SettingsActivity.formatResolution for the resolution picked in the
     * dialog.
     */
    var advancedPhotoRes: String by ObservableProperty(j1_2.a("advancedPhotoRes"), "")
    /**
     * This and the next three booleans are written to prefs by SettingsPrefSetterAction kinds 1, 2
     * and 3 and by any other kind, in that order.
     */
    var advancedBgMaskFullRes: Boolean by ObservableProperty(j1_2.a("advancedBgMaskFullRes"), false)
    var advancedCaptureRaw: Boolean by ObservableProperty(j1_2.a("advancedCaptureRaw"), false)
    var advancedMosaicingTexturing: Boolean by ObservableProperty(j1_2.a("advancedMosaicingTexturing"), false)
    var advancedFeatureDetectionQualityHigh: Boolean by ObservableProperty(j1_2.a("advancedFeatureDetectionQualityHigh"), false)
}
