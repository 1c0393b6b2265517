package com.evrivel.realityscan

import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.Size
import android.view.WindowManager
import androidx.core.view.isVisible
import base.BaseActivity
import callbacks.ResultCallbackFactory
import camera.SizeChooser
import com.bumptech.glide.d_2
import com.evrivel.realityscan.api.ucs.UserState
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import comparators.SizeComparator
import contracts.PickContract
import databinding.SettingsBinding
import preferences.FeatureFlags
import settingsui.ActionClickListener
import settingsui.ButtonClickListener
import settingsui.CheckedChangeListener
import settingsui.ClickListener
import settingsui.DropdownAdapter
import settingsui.ItemSelectListener
import settingsui.SizeAdapter
import settingsui.SizeFilter
import settingsui.SizeSelectListener
import settingsui.SliderChangeListener

open class SettingsActivity : BaseActivity() {
    companion object {
        /**
         * No screen maps to 0, so a caller that omits the parent id gets a logged and reported
         * warning in screenName.
         */
        const val DEFAULT_PARENT_ID = 0

        @JvmStatic
        fun Size.formatMegapixels(): String {
            // Truncates to whole megapixels, then appends the Size, e.g. 4000x3000 gives "12 MPx
            // 4000x3000" and 3264x2448 (7,990,272 px) gives "7 MPx 3264x2448".
            val mpxInt = (height * width / 1E6).toInt()
            return "$mpxInt MPx $this"
        }
    }

    class SettingsActivityT : SettingsActivity()

    lateinit var binding: SettingsBinding

    lateinit var dataUsageOptions: Array<String>
    lateinit var dataUsageHints: Array<String>
    lateinit var qualityOptions: Array<String>
    lateinit var qualityHints: Array<String>

    /**
     * Registered in a property initializer so registration happens before the activity is started,
     * as the result API requires.
     */
    val launcher = registerForActivityResult(PickContract(5), ResultCallbackFactory(this, 2))

    val screenName: ScreenName
        get() {
            // Any id outside 1..6, including the default when the extra is missing, is logged,
            // reported, and treated as Capture.
            return when (val parentId = intent.getIntExtra("SettingsActivity.parent_id", DEFAULT_PARENT_ID)) {
                1 -> ScreenName.Capture
                2 -> ScreenName.Review
                3 -> ScreenName.ProjectBrowser
                4 -> ScreenName.ProjectDetail
                5 -> ScreenName.CaptureArea
                6 -> ScreenName.Crop
                else -> {
                    Log.w("SettingsActivity", "Invalid parent id: $parentId")
                    d_2.o().report(Exception("Invalid parent id: $parentId"))
                    ScreenName.Capture
                }
            }
        }

    fun openPickOption(id: String) {
        // A SettingsActivityT instance opens the matching PickOptionActivityT subclass, and every
        // other instance opens the base PickOptionActivity.
        val targetActivity = when (this) {
            is SettingsActivityT -> PickOptionActivity.PickOptionActivityT::class.java
            else -> PickOptionActivity::class.java
        }
        val intent = Intent(this, targetActivity)
        // Any other id launches the picker with no extras.
        when (id) {
            "dataUsage" -> {
                intent.putExtra("PickOptionActivity.id", id)
                intent.putExtra("PickOptionActivity.title", getString(R.string.setting_data_usage))
                intent.putExtra("PickOptionActivity.options", dataUsageOptions)
                intent.putExtra("PickOptionActivity.hints", dataUsageHints)
                // Picked index 0 when enabled and 1 otherwise. This must follow the option order
                // built in onCreate, and onResume uses the same mapping.
                intent.putExtra("PickOptionActivity.option_picked", if (d_2.t(this).dataUsageEnabled) 0 else 1)
            }
            "quality" -> {
                intent.putExtra("PickOptionActivity.id", id)
                intent.putExtra("PickOptionActivity.title", getString(R.string.login_quality_title))
                intent.putExtra("PickOptionActivity.options", qualityOptions)
                intent.putExtra("PickOptionActivity.hints", qualityHints)
                intent.putExtra("PickOptionActivity.option_picked", if (d_2.t(this).qualityEnabled) 0 else 1)
            }
        }
        launcher.launch(intent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (intent.getBooleanExtra("SettingsActivity.prevent_sleep", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Built before the binding because onResume and openPickOption index into these arrays.
        dataUsageOptions = arrayOf(
            getString(R.string.setting_data_usage_block_all),
            getString(R.string.setting_data_usage_allow_all)
        )
        dataUsageHints = arrayOf(
            getString(R.string.setting_data_usage_block_all_hint),
            getString(R.string.setting_data_usage_allow_all_hint)
        )
        qualityOptions = arrayOf(getString(R.string.login_quality_low), getString(R.string.login_quality_high))
        qualityHints = arrayOf(getString(R.string.login_quality_low_hint), getString(R.string.login_quality_high_hint))

        with(SettingsBinding.inflate(layoutInflater)) {
            setContentView(root)
            val parentName = intent.getStringExtra("SettingsActivity.parent_name")
            titleBar.setBackText(parentName ?: getString(R.string.capture))
            linkPrivacy.setOnClickListener(ClickListener(this@SettingsActivity, 4))
            linkTerms.setOnClickListener(ClickListener(this@SettingsActivity, 7))
            linkSendFeedback.setOnClickListener(ActionClickListener(this@SettingsActivity, this, 2))
            linkTutorial.setOnClickListener(ActionClickListener(this@SettingsActivity, this, 3))
            linkHelp.setOnClickListener(ClickListener(this@SettingsActivity, 0))
            linkLicenses.setOnClickListener(ClickListener(this@SettingsActivity, 1))
            linkClearData.setOnClickListener(ActionClickListener(this@SettingsActivity, this, 0))
            linkAccount.setOnClickListener(ActionClickListener(this@SettingsActivity, this, 1))
            val sessionId = intent.getStringExtra("SettingsActivity.session_id")
            val activeAccount = getString(
                if ((d_2.m(this@SettingsActivity) as UserState).hasAccount) 2132017463 else 2132017462
            )
            // Escaped because it is inserted into the HTML passed to fromHtml. A null id shows as
            // "unknown".
            val userId = Html.escapeHtml((d_2.m(this@SettingsActivity) as UserState).userId() ?: "unknown")
            textVersion.text = Html.fromHtml(
                getString(
                    R.string.settings_about,
                    getString(R.string.app_name),
                    "1.5.2",
                    166,
                    activeAccount,
                    sessionId ?: getString(R.string.failed_toauthenticate),
                    userId
                ),
                Html.FROM_HTML_MODE_COMPACT
            )
            textVersion.setOnClickListener(ClickListener(this@SettingsActivity, 2))
            buttonDeleteAccount.setOnClickListener(ClickListener(this@SettingsActivity, 3))
            switchAdaptiveExposure.isChecked = d_2.t(this@SettingsActivity).adaptiveExposure
            switchAdaptiveExposure.setOnCheckedChangeListener(CheckedChangeListener(this@SettingsActivity, 0))
            settingCaptureCategory.setOnClickListener(ClickListener(this@SettingsActivity, 5))

            settingQuality.setOnClickListener(ClickListener(this@SettingsActivity, 6))

            switchTrialCategories.isChecked = d_2.t(this@SettingsActivity).trialCategories
            switchTrialCategories.setOnCheckedChangeListener(CheckedChangeListener(this@SettingsActivity, 1))

            groupImageEncoding.isVisible = FeatureFlags.imageEncoding
            if (FeatureFlags.imageEncoding) {
                // The switch shows the inverse of the stored devicePick value.
                switchDevicePick.isChecked = !d_2.t(this@SettingsActivity).devicePick
                switchDevicePick.setOnCheckedChangeListener(CheckedChangeListener(this@SettingsActivity, 2))
            }

            groupAdvancedSettings.isVisible = d_2.t(this@SettingsActivity).advancedSettings
            // With advanced settings off, none of the spinners, buttons or sliders below get
            // adapters or listeners.
            if (d_2.t(this@SettingsActivity).advancedSettings) {
                // Every step below 450, then only multiples of 100 below 600 and of 200 from there on
                val resolutions = ArrayList<Int>()
                // This yields 100, 150, 200, 250, 300, 350, 400, 500, 600, 800, 1000.
                for (resolution in 100..1000 step 50) {
                    if (resolution < 450) {
                        resolutions += resolution
                    } else if (resolution < 600) {
                        if (resolution % 100 == 0) {
                            resolutions += resolution
                        }
                    } else if (resolution % 200 == 0) {
                        resolutions += resolution
                    }
                }
                // Make sure 250 and 1000 are always offered
                val resolutions2 = ArrayList(resolutions)
                // With the steps above both values are already present, so these adds only matter
                // if the loop changes. The sort keeps the list ascending either way.
                if (!resolutions2.contains(250)) {
                    resolutions2.add(250)
                }
                if (!resolutions2.contains(1000)) {
                    resolutions2.add(1000)
                }
                resolutions2.sort()

                val mp4ResolutionsArray = resolutions2.toIntArray()
                val mp4ResolutionsList = Array<Int>(mp4ResolutionsArray.size) { mp4ResolutionsArray[it] }
                val adapter = DropdownAdapter(this@SettingsActivity, mp4ResolutionsList)
                adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice)
                spinnerMp4Mode.adapter = adapter

                // Select previously saved resolution
                val savedPixelCount = d_2.t(this@SettingsActivity).mp4Resolution
                var indexToSelect = -1
                for (i in mp4ResolutionsArray.indices) {
                    if (savedPixelCount == mp4ResolutionsArray[i]) {
                        indexToSelect = i
                        break
                    }
                }
                // If the saved value is not in the list, the spinner keeps its first item.
                if (indexToSelect >= 0) {
                    spinnerMp4Mode.setSelection(indexToSelect, /*animate=*/false)
                }
                settingValueMp4Mode.text = spinnerMp4Mode.selectedItem?.toString()
                spinnerMp4Mode.onItemSelectedListener = ItemSelectListener(this, this@SettingsActivity)
                buttonMp4Mode.setOnClickListener(ButtonClickListener(this, 0))

                // Capture resolution options from the camera's YUV output sizes
                try {
                    val manager = applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    val cameraId = intent.getStringExtra("SettingsActivity.camera_id")
                        ?: manager.cameraIdList.first() // Fall back to the first camera
                    val characteristics = manager.getCameraCharacteristics(cameraId)
                    val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    val output = mutableListOf<Size>()
                    output.addAll(map?.getHighResolutionOutputSizes(ImageFormat.YUV_420_888) ?: emptyArray())
                    output.addAll(map?.getOutputSizes(ImageFormat.YUV_420_888) ?: emptyArray())

                    // The default is chosen from the unfiltered list, so it may be removed by
                    // SizeFilter. In that case indexOf returns -1 and the first remaining size
                    // stays selected.
                    val defaultSize = SizeChooser.chooseDefault(output)
                    output.removeAll(SizeFilter)
                    // Sorting is skipped for zero or one size.
                    if (output.size > 1) {
                        output.sortWith(SizeComparator(3))
                    }

                    val adapter = SizeAdapter(this@SettingsActivity, output, defaultSize)
                    adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice)
                    spinnerCaptureMode.adapter = adapter

                    // Select previously saved resolution
                    val selection = d_2.t(this@SettingsActivity).captureResolution ?: defaultSize
                    val indexToSelect = output.indexOf(selection)
                    if (indexToSelect >= 0) {
                        spinnerCaptureMode.setSelection(indexToSelect, /*animate=*/false)
                    }
                    settingValueCaptureMode.text = (spinnerCaptureMode.selectedItem as? Size)?.formatMegapixels()
                    spinnerCaptureMode.onItemSelectedListener =
                        SizeSelectListener(this, this@SettingsActivity, defaultSize)
                    buttonCaptureMode.setOnClickListener(ButtonClickListener(this, 1))
                } catch (e: Exception) {
                    Log.w("SettingsActivity", "Failed to setup capture resolution values", e)
                }

                // Listeners are attached before the stored values are assigned, so they may also
                // be notified of the initial value.
                seekHint.addOnChangeListener(SliderChangeListener(this@SettingsActivity, this, 0))
                seekHint.value = d_2.t(this@SettingsActivity).hintValue
                seekInterval.addOnChangeListener(SliderChangeListener(this@SettingsActivity, this, 1))
                seekInterval.value = d_2.t(this@SettingsActivity).intervalValue
            }

            // Assigned only after all views are wired. onResume reads this lateinit field and
            // would throw if it were unset.
            binding = this
        }

        // Settings screen is open
        d_2.l(this).submitEvent(AEvent.SettingsOpen())
    }

    /**
     * Refreshed on every resume so the labels reflect choices made in the picker launched by
     * openPickOption.
     */
    override fun onResume() {
        super.onResume()
        val binding = binding
        binding.settingValueDataUsage.text = dataUsageOptions[if (d_2.t(this).dataUsageEnabled) 0 else 1]
        binding.settingValueQuality.text = qualityOptions[if (d_2.t(this).qualityEnabled) 0 else 1]
    }
}
