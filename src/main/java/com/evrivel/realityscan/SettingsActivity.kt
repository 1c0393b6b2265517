/*
 * Shows and edits the app's settings. onCreate fills the option tables and capture sizes, copies
 * preferences and account details into a SettingsState bound to the layout, and then writes each
 * observed switch back to the preferences through a property-changed callback. onResume refreshes
 * the scan mode and data usage labels from the preferences, which needs the option arrays that
 * onCreate built first. The click handlers open links, share the store page, or show a version
 * menu that copies ids or exports the account's tokens in a coroutine on the IO dispatcher.
 */
package com.evrivel.realityscan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.core2.ActivityHost
import app.onboarding.Option
import app.onboarding.PickOptionContract
import app.onboarding.SettingsPrefSetterAction
import app.onboarding.SettingsResultCallback
import app.onboarding.SettingsState
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.onboarding.signOut
import app.scan.ui.SettingsBinding
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.ResettableProperty
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.Setting
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.l1_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open so SettingsActivityT can extend it; subclasses inherit every handler below unchanged.
 */
open class SettingsActivity : ActivityHost() {
    companion object {
        /**
         * A missing parent id extra reads as this value, which screenName sends to its else
         * branch: it logs a warning and falls back to Capture.
         */
        const val DEFAULT_PARENT_ID = 0

        @JvmStatic
        fun formatSize(size: Size): String {
            // Megapixels are truncated, not rounded: 4000x3000 gives 12,000,000 / 1E6 = 12, shown
            // as "12 MPx 4000x3000", while 1920x1080 gives 2.07 and shows "2 MPx 1920x1080".
            val mpxInt = (size.height * size.width / 1E6).toInt()
            return "$mpxInt MPx $size"
        }

        /** The capture resolution as the settings row shows it. */
        @JvmStatic
        fun formatResolution(size: Size): String = formatSize(size)
    }

    /**
     * Overrides nothing, so it runs exactly the same code under a second class name.
     */
    class SettingsActivityT : SettingsActivity()

    /**
     * Set in onCreate; openLink reads binding.root, so any click handler called earlier would
     * throw.
     */
    lateinit var binding: SettingsBinding

    /**
     * The one object the layout binds to and the property callback in onCreate observes; changing
     * a field here is what triggers the preference writes.
     */
    val state = SettingsState()

    /**
     * lateinit because the titles come from getString, which needs resources that are only ready
     * once onCreate runs.
     */
    lateinit var modeOptions: Array<Option>
    lateinit var dataUsageOptions: Array<Option>

    /** The YUV output sizes of the scanning camera, largest first; empty without a camera. */
    var captureResolutions: List<Size> = emptyList()

    /**
     * Registered in property initializers so registration happens before the activity is started,
     * as the result API requires.
     */
    val dataUsageBus = registerForActivityResult(PickOptionContract(), SettingsResultCallback(this, 0))
    /**
     * The second argument, 0 for data usage and 1 for scan mode, is the only thing that tells the
     * two callbacks apart.
     */
    val scanModeBus = registerForActivityResult(PickOptionContract(), SettingsResultCallback(this, 1))

    val screenName: ScreenName
        get() {
            // Maps the caller's id to the screen reported in analytics; an id outside 1 to 6,
            // including the default 0, is also passed to h0_2 as an Exception and reported as
            // Capture.
            return when (val parentId = intent.getIntExtra("SettingsActivity.parent_id", DEFAULT_PARENT_ID)) {
                1 -> ScreenName.Capture
                2 -> ScreenName.Review
                3 -> ScreenName.ProjectBrowser
                4 -> ScreenName.ProjectDetail
                5 -> ScreenName.CaptureArea
                6 -> ScreenName.Crop
                else -> {
                    Log.w("SettingsActivity", "Invalid parent id: $parentId")
                    h0_2.a().b(Exception("Invalid parent id: $parentId"))
                    ScreenName.Capture
                }
            }
        }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Keeps the display on only while this window is showing; without the extra the system
        // timeout applies.
        if (intent.getBooleanExtra("SettingsActivity.prevent_sleep", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Built before the binding because onResume and the pickers index into these arrays.
        // Option ids are the values stored in Prefs.scanningMode and (0 = WiFi only) Prefs.dataUsage.
        modeOptions = arrayOf(
            Option(0, getString(R.string.settings_scanMode_ask), getString(R.string.settings_scanMode_ask_desc)),
            Option(1, getString(R.string.settings_scanMode_ar), getString(R.string.settings_scanMode_ar_desc)),
            Option(2, getString(R.string.settings_scanMode_standard), getString(R.string.settings_scanMode_standard_desc)),
            Option(3, getString(R.string.settings_scanMode_object), getString(R.string.settings_scanMode_object_desc))
        )
        dataUsageOptions = arrayOf(
            Option(0, getString(R.string.setting_data_usage_block_all), getString(R.string.setting_data_usage_block_all_hint)),
            Option(1, getString(R.string.setting_data_usage_allow_all), getString(R.string.setting_data_usage_allow_all_hint))
        )
        // Read before the binding exists, because the photo resolution row falls back to these
        // sizes when no resolution is saved.
        captureResolutions = loadCaptureResolutions()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        g0_2.b(binding.root, true)
        val prefs = getPrefs()
        val api = getApi()
        with(state) {
            // Each intent extra is optional; without it the row shows the Capture screen's name
            // and the session id below falls back to the stored ones.
            parentActivity = intent.getStringExtra("SettingsActivity.parent_name") ?: getString(R.string.capture)
            epicUsername = api.getAccountName().orEmpty()
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            appVersionName = packageInfo.versionName.orEmpty()
            @Suppress("DEPRECATION")
            appVersionCode = packageInfo.versionCode
            server = api.toString()
            // When the extra is absent, first() needs getLastSessionIds() to hold at least one id.
            sessionId = intent.getStringExtra("SettingsActivity.session_id") ?: prefs.getLastSessionIds().first()
            heifOn = !prefs.forceJpeg
            // With no signed-in account the consent switch starts off, because the consent is
            // stored per account id.
            allowUseData = api.getAccountId()?.let { prefs.getStoreMlData(it) } ?: false
            // The advanced page needs both the local preference and the API's permission; either
            // one false hides it.
            advancedSettingsAvailable = prefs.advancedSettings && api.isAdvancedSettingsAllowed()
            (prefs.captureResolution ?: com.bumptech.glide.f.a(captureResolutions))?.let { advancedPhotoRes = formatResolution(it) }
            advancedBgMaskFullRes = prefs.useMaskingFullRes
            advancedCaptureRaw = prefs.useRaw
            advancedMosaicingTexturing = prefs.mosaicingTexturing
            advancedFeatureDetectionQualityHigh = prefs.featureDetectionQualityHigh
        }
        binding.viewModel = state
        binding.settingsActivity = this

        // Back leaves the advanced page first (FieldAccessor kind 0: advancedSettingsVisible).
        val advancedBack = ResettableProperty(j1_2.a("advancedSettingsVisible"), state::advancedSettingsVisible, null)
        onBackPressedDispatcher.addCallback(this, advancedBack)
        // Each switch is saved to the preferences as soon as it changes.
        state.addOnPropertyChangedCallback(ChangeNotifier().apply {
            advancedBack.register(this)
            // The index given to SettingsPrefSetterAction runs from 0 to 4 in the order of these
            // fields, with one action per observed field.
            observe(intArrayOf(j1_2.a("heifOn")), SettingsPrefSetterAction(this@SettingsActivity, 0))
            observe(intArrayOf(j1_2.a("advancedBgMaskFullRes")), SettingsPrefSetterAction(this@SettingsActivity, 1))
            observe(intArrayOf(j1_2.a("advancedCaptureRaw")), SettingsPrefSetterAction(this@SettingsActivity, 2))
            observe(intArrayOf(j1_2.a("advancedMosaicingTexturing")), SettingsPrefSetterAction(this@SettingsActivity, 3))
            observe(intArrayOf(j1_2.a("advancedFeatureDetectionQualityHigh")), SettingsPrefSetterAction(this@SettingsActivity, 4))
            observe(intArrayOf(j1_2.a("allowUseData"))) {
                // The consent is kept per account; with no account only the analytics event is sent.
                api.getAccountId()?.let { prefs.setStoreMlData(it, state.allowUseData) }
                // The event names the screen that opened settings through screenName, unlike the
                // link events, which always report Settings.
                getAnalytics().submitEvent(
                    AEvent.SettingsChange(Setting.StoreMachineLearningData, state.allowUseData, screenName)
                )
            }
        })

        // Settings screen is open
        getAnalytics().submitEvent(AEvent.SettingsOpen())
    }

    /**
     * Refreshed on every resume so the labels reflect choices made in the picker launched from
     * the scan mode and data usage rows.
     */
    override fun onResume() {
        super.onResume()
        val prefs = getPrefs()
        // firstOrNull leaves the label empty when the stored mode matches none of the ids 0 to 3,
        // instead of throwing.
        state.scanMode = modeOptions.firstOrNull { it.id == prefs.scanningMode }?.title.orEmpty()
        // A Boolean can pick only index 0 or 1, so direct indexing is enough: true selects the
        // allow-all title.
        state.dataUsage = dataUsageOptions[if (prefs.dataUsage) 1 else 0].title
    }

    /** The YUV sizes of the camera named by the extra "SettingsActivity.camera_id", else of the first camera. */
    private fun loadCaptureResolutions(): List<Size> = try {
        val manager = applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = intent.getStringExtra("SettingsActivity.camera_id")
            ?: manager.cameraIdList.firstOrNull() // Fall back to the first camera
        // With no camera id the map is null, both addAll calls add nothing, and the result is an
        // empty list.
        val map = cameraId?.let { manager.getCameraCharacteristics(it).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) }
        // A LinkedHashSet drops sizes that appear in both the high-resolution and the normal
        // lists, keeping the first occurrence.
        val output = LinkedHashSet<Size>()
        output.addAll(map?.getHighResolutionOutputSizes(ImageFormat.YUV_420_888) ?: emptyArray())
        output.addAll(map?.getOutputSizes(ImageFormat.YUV_420_888) ?: emptyArray())
        // Area is computed as a Long; 4000x3000 (12,000,000) sorts before 3840x2160 (8,294,400),
        // and sizes of equal area keep their insertion order because the sort is stable.
        output.sortedByDescending { it.width.toLong() * it.height }
    } catch (e: Exception) {
        Log.w("SettingsActivity", "Failed to setup capture resolution values", e)
        emptyList()
    }

    /** Signs out (after the confirm dialog cleared the user's preferences) and goes back to onboarding. */
    suspend fun clearUser() {
        signOut(this)
    }

    /**
     * view must be a TextView, since its label becomes the analytics text; any other view throws
     * ClassCastException.
     */
    private fun openLink(view: View, url: String) {
        g0_2.c(binding.root, Uri.parse(url))
        getAnalytics().submitEvent(AEvent.InvokeExternalLink((view as TextView).text.toString(), url, ScreenName.Settings))
    }

    fun onDocumentationClick(view: View) = openLink(view, "https://docs.example/mobile-documentation")

    fun onCommunityForumClick(view: View) = openLink(view, "https://forums.app.example/")

    fun onSubmitFeedbackClick(view: View) = openLink(view, "https://forums.app.example/c/feedback")

    fun onManageAccountClick(view: View) = openLink(view, "https://accounts.example/account")

    /** Shares the app's store page through the share sheet. */
    fun onShareClick(view: View) {
        // Built from packageName at run time, so the link always names the package that is
        // actually installed.
        val text = "https://play.google.com/store/apps/details?id=$packageName"
        // Passing null as the chooser title lets the system use its default heading.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
        getAnalytics().submitEvent(AEvent.ShareApp())
    }

    /** The version line's menu: copy the session id or the user id, or save the account's tokens to Downloads. */
    fun onVersionInfoClick(view: View) {
        // Both ids are read when the menu opens, so a later sign-in or sign-out is not reflected
        // until the menu is opened again.
        val sessionId = state.sessionId
        val userId = getApi().getAccountId()
        PopupMenu(this, view).apply {
            menuInflater.inflate(R.menu.settings_version_info, menu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_copySessionId -> {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("text", sessionId))
                        Toast.makeText(this@SettingsActivity, getString(R.string.settings_sessionIdCopied), Toast.LENGTH_LONG).show()
                        true
                    }
                    R.id.action_copyUserId -> {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("text", userId))
                        Toast.makeText(this@SettingsActivity, getString(R.string.settings_userIdCopied), Toast.LENGTH_LONG).show()
                        true
                    }
                    R.id.action_exportEosTokens -> {
                        // Runs in lifecycleScope, so the export is cancelled if the activity is
                        // destroyed; returning true marks the item as handled.
                        lifecycleScope.launch { exportTokens() }
                        true
                    }
                    else -> false
                }
            }
            show()
        }
    }

    /** Saves the token files off the main thread and reports the outcome (DeferredAction case 6). */
    private suspend fun exportTokens() {
        try {
            // Only the file writing runs on IO; the toasts run after withContext returns on the
            // scope's main dispatcher, where the UI may be touched.
            withContext(Dispatchers.IO) { writeTokens() }
            Toast.makeText(this, "EOS token files were saved to your Downloads folder", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Log.e("SettingsActivity", "Failed to save EOS token files", e)
            // The exception's text is shown to the user as part of the message, as well as being
            // logged.
            Toast.makeText(this, "Export of EOS token files failed: $e", Toast.LENGTH_LONG).show()
        }
    }

    /** Writes the access and refresh tokens to Downloads (MiscSuspendFunction.writeTokens). */
    private fun writeTokens() {
        val api = getApi()
        // Only a UcsApi whose prod is false gives "dev": any other API makes the cast null, and
        // null != false is true, so the prefix is "prod".
        val prefix = if ((api as? UcsApi)?.prod != false) "prod" else "dev"
        for ((name, token) in listOf("$prefix-access.token" to api.getAccessToken(), "$prefix-refresh.token" to api.getRefreshToken())) {
            // A null uri skips that file and goes on to the next token.
            val uri = l1_2.b(this, name) ?: continue
            // A null token still writes a file, but an empty one; use closes the stream even if
            // the write throws.
            contentResolver.openOutputStream(uri)?.use { it.write((token ?: "").toByteArray()) }
        }
    }
}
