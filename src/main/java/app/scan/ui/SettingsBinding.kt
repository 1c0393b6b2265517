/*
 * Binds a settings screen layout of 31 views to a SettingsState view model and a SettingsActivity,
 * using the androidx data binding pattern. Taps and switch toggles arrive through listener
 * objects, each built with an integer id. onClick routes those ids to activity navigation, dialogs
 * and result launchers, while handleCheckedChange writes switch states back into the view model.
 * When the registered view model reports a property change, onFieldChange ORs one bit per property
 * into dirtyFlags. executeBindings then takes and clears those bits under a lock and refreshes
 * only the views whose masks they hit. Setting viewModel or settingsActivity calls invalidateAll,
 * which forces a full pass that also attaches every listener.
 */
package app.scan.ui

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.onboarding.Input
import callback.CheckedChangeListener
import callback.ClickHandler
import com.bumptech.glide.f
import com.evrivel.realityscan.EulaActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.TutorialActivity
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.TitleBar
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.ar.core.g0_2
import androidx.databinding.ViewDataBinding
import app.onboarding.SettingsDialogClickListener
import app.onboarding.SettingsState
import app.onboarding.getAnalytics
import app.onboarding.getPrefs

/**
 * The last ViewDataBinding argument, 1, is the number of observed local fields, which matches the
 * single slot 0 used by updateRegistration for the view model.
 */
class SettingsBinding private constructor(
    view: View,
    views: Array<out Any?>
) : ViewDataBinding(null, view, 1), ClickHandler, g0_2.Listener {
    /**
     * A null view model is allowed: executeBindings then reads nothing from it, so every switch is
     * unchecked and every text it drives is set to null on the next pass.
     */
    var viewModel: SettingsState? = null
        set(value) {
            // Observed as local field 0, so its property changes reach onFieldChange.
            updateRegistration(0, value)
            field = value
            // Calls a full invalidation instead of just marking bit 0x1, so the next pass re-reads
            // every view model field and also reattaches all listeners.
            invalidateAll()
        }

    /**
     * Not observed for changes; it is the target of every onClick branch except id 1, and when it
     * is null those taps do nothing.
     */
    var settingsActivity: SettingsActivity? = null
        set(value) {
            field = value
            // A full rebind is needed here because the username label is built from this
            // activity's string resources.
            invalidateAll()
        }

    /**
     * Initialized by its property initializer, which runs before the init block, so init can
     * already clear its tag.
     */
    val advancedLayout: LinearLayout = views[24] as LinearLayout

    val generalLayout: LinearLayout = views[2] as LinearLayout

    // Bit 0x100000 requests a full rebind; the lower bits track changed view model fields.
    var dirtyFlags: Long = -1L

    val titleBar: TitleBar

    val communityForumText: TextView

    val submitFeedbackText: TextView

    val shareText: TextView

    val rateAppText: TextView

    val manageAccountText: TextView

    val accountUsernameText: TextView

    val eulaText: TextView

    val ossLicensesText: TextView

    val allowUseDataSwitch: Switch

    val heifLayout: LinearLayout

    val heifSwitch: Switch

    val heifDescriptionText: TextView

    val versionInfoText: TextView

    val signOutButton: Button

    val captureResolutionLayout: LinearLayout

    val captureResolutionValue: TextView

    val bgMaskFullResSwitch: Switch

    val captureRawSwitch: Switch

    val mosaicingTexturingSwitch: Switch

    val advancedSettingsText: TextView

    val featureDetectionHighSwitch: Switch

    val scanModeRow: LinearLayout

    val scanModeValue: TextView

    val dataUsageRow: LinearLayout

    val dataUsageValue: TextView

    val tutorialText: TextView

    val documentationText: TextView

    /**
     * Listeners are created once in init, each with a fixed id, and are attached to their views
     * only during a full rebind (bit 0x100000).
     */
    val advancedSettingsClickListener: g0_2

    val allowUseDataCheckedListener: CheckedChangeListener

    val featureDetectionHighCheckedListener: CheckedChangeListener

    val rateAppClickListener: g0_2

    val captureResolutionClickListener: g0_2

    val tutorialClickListener: g0_2

    val signOutClickListener: g0_2

    val scanModeClickListener: g0_2

    val manageAccountClickListener: g0_2

    val communityForumClickListener: g0_2

    val bgMaskFullResCheckedListener: CheckedChangeListener

    val documentationClickListener: g0_2

    val eulaClickListener: g0_2

    val captureRawCheckedListener: CheckedChangeListener

    val submitFeedbackClickListener: g0_2

    val dataUsageClickListener: g0_2

    val heifOnCheckedListener: CheckedChangeListener

    val ossLicensesClickListener: g0_2

    val shareClickListener: g0_2

    val mosaicingTexturingCheckedListener: CheckedChangeListener

    val versionInfoClickListener: g0_2

    /**
     * ViewDataBinding.v fills an array of BINDING_COUNT views from the layout. The indexes used in init must
     * stay below that count.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, BINDING_COUNT, null, null))

    /**
     * Each view is cast from a fixed index of the mapped array. If the layout changes so an index
     * holds another view type, the cast throws ClassCastException when the binding is built.
     */
    init {
        (views[0] as LinearLayout).tag = null
        titleBar = views[1] as TitleBar
        titleBar.tag = null
        communityForumText = views[10] as TextView
        communityForumText.tag = null
        submitFeedbackText = views[11] as TextView
        submitFeedbackText.tag = null
        shareText = views[12] as TextView
        shareText.tag = null
        rateAppText = views[13] as TextView
        rateAppText.tag = null
        manageAccountText = views[14] as TextView
        manageAccountText.tag = null
        accountUsernameText = views[15] as TextView
        accountUsernameText.tag = null
        eulaText = views[16] as TextView
        eulaText.tag = null
        ossLicensesText = views[17] as TextView
        ossLicensesText.tag = null
        allowUseDataSwitch = views[18] as Switch
        allowUseDataSwitch.tag = null
        heifLayout = views[19] as LinearLayout
        heifLayout.tag = null
        heifSwitch = views[20] as Switch
        heifSwitch.tag = null
        heifDescriptionText = views[21] as TextView
        heifDescriptionText.tag = null
        versionInfoText = views[22] as TextView
        versionInfoText.tag = null
        signOutButton = views[23] as Button
        signOutButton.tag = null
        captureResolutionLayout = views[25] as LinearLayout
        captureResolutionLayout.tag = null
        captureResolutionValue = views[26] as TextView
        captureResolutionValue.tag = null
        bgMaskFullResSwitch = views[27] as Switch
        bgMaskFullResSwitch.tag = null
        captureRawSwitch = views[28] as Switch
        captureRawSwitch.tag = null
        mosaicingTexturingSwitch = views[29] as Switch
        mosaicingTexturingSwitch.tag = null
        advancedSettingsText = views[3] as TextView
        advancedSettingsText.tag = null
        featureDetectionHighSwitch = views[30] as Switch
        featureDetectionHighSwitch.tag = null
        scanModeRow = views[4] as LinearLayout
        scanModeRow.tag = null
        scanModeValue = views[5] as TextView
        scanModeValue.tag = null
        dataUsageRow = views[6] as LinearLayout
        dataUsageRow.tag = null
        dataUsageValue = views[7] as TextView
        dataUsageValue.tag = null
        tutorialText = views[8] as TextView
        tutorialText.tag = null
        documentationText = views[9] as TextView
        documentationText.tag = null
        advancedLayout.tag = null
        generalLayout.tag = null
        // Links the root view to this binding so it can be found from the view later.
        setRootTag(view)
        // The ids 1–12 and 15–17 given to click listeners match the branches of onClick, and the
        // ids 13, 14 and 18–21 given to checked listeners match handleCheckedChange.
        advancedSettingsClickListener =
            g0_2(this, 1)
        allowUseDataCheckedListener =
            CheckedChangeListener(this, 13)
        featureDetectionHighCheckedListener =
            CheckedChangeListener(this, 21)
        rateAppClickListener =
            g0_2(this, 9)
        captureResolutionClickListener =
            g0_2(this, 17)
        tutorialClickListener =
            g0_2(this, 4)
        signOutClickListener =
            g0_2(this, 16)
        scanModeClickListener =
            g0_2(this, 2)
        manageAccountClickListener =
            g0_2(this, 10)
        communityForumClickListener =
            g0_2(this, 6)
        bgMaskFullResCheckedListener =
            CheckedChangeListener(this, 18)
        documentationClickListener =
            g0_2(this, 5)
        eulaClickListener =
            g0_2(this, 11)
        captureRawCheckedListener =
            CheckedChangeListener(this, 19)
        submitFeedbackClickListener =
            g0_2(this, 7)
        dataUsageClickListener =
            g0_2(this, 3)
        heifOnCheckedListener =
            CheckedChangeListener(this, 14)
        ossLicensesClickListener =
            g0_2(this, 12)
        shareClickListener =
            g0_2(this, 8)
        mosaicingTexturingCheckedListener =
            CheckedChangeListener(this, 20)
        versionInfoClickListener =
            g0_2(this, 15)
        // Replaces the initial all-ones dirtyFlags with the full-rebind bit and schedules the
        // first binding pass.
        invalidateAll()
    }

    /**
     * Receives the id from one of the click listeners built in init. Any id with no branch here,
     * including the switch ids, is ignored.
     */
    override fun onClick(v: View, id: Int) {
        when (id) {
            1 -> {
                val modelViewModel = viewModel
                // Only sets the flag; the title and the swap between the advanced and general
                // layouts follow if SettingsState reports this property change through
                // onFieldChange.
                if (modelViewModel != null) modelViewModel.advancedSettingsVisible = true
            }
            2 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // Input carries whether the activity is the SettingsActivityT subtype, the
                    // dialog title, the option list and the stored scanningMode as the current
                    // selection.
                    bindActivity.scanModeBus.launch(
                        Input(
                            bindActivity is SettingsActivity.SettingsActivityT,
                            bindActivity.getString(R.string.settings_scanMode),
                            bindActivity.modeOptions,
                            bindActivity.getPrefs().scanningMode
                        ))
                }
            }
            3 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // The boolean dataUsage pref becomes the selected index: true gives 1 and
                    // false gives 0 into dataUsageOptions.
                    bindActivity.dataUsageBus.launch(
                        Input(
                            bindActivity is SettingsActivity.SettingsActivityT,
                            bindActivity.getString(R.string.settings_dataUsage),
                            bindActivity.dataUsageOptions,
                            if (bindActivity.getPrefs().dataUsage) 1 else 0
                        ))
                }

            }
            4 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // The show_skip extra is false when the tutorial is opened from settings.
                    bindActivity.startActivity(Intent(
                        bindActivity,
                        TutorialActivity::class.java
                    ).putExtra(
                        "TutorialActivity.show_skip",
                        false
                    ))
                }
            }
            5 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.onDocumentationClick(v)
                }
            }
            6 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.onCommunityForumClick(v)
                }
            }
            7 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.onSubmitFeedbackClick(v)
                }
            }
            8 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.onShareClick(v)
                }
            }
            9 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // Hands the activity's root view and a store URI built from the app's own
                    // packageName to g0_2.c.
                    com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2.c(
                        bindActivity.binding.root,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + bindActivity.packageName
                        ))
                    // The RateApp analytics event is submitted right after that call, so it is
                    // recorded whether or not the store opens.
                    bindActivity.getAnalytics().submitEvent(AEvent.RateApp())
                }
            }
            10 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.onManageAccountClick(v)
                }
            }
            11 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // The need_to_agree extra is false when the EULA is viewed from settings.
                    bindActivity.startActivity(Intent(
                        bindActivity,
                        EulaActivity::class.java
                    ).putExtra(
                        "EulaActivity.need_to_agree",
                        false
                    ))
                }
            }
            12 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.startActivity(
                        Intent(
                            bindActivity,
                            OssLicensesMenuActivity::class.java
                        ))
                }
            }
            15 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    bindActivity.onVersionInfoClick(v)
                }
            }
            16 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // Sign-out needs confirmation: only the positive button carries
                    // SettingsDialogClickListener with id 0, and a null negative listener just
                    // dismisses the dialog.
                    val dialogBuilder = AlertDialog.Builder(bindActivity)
                    dialogBuilder.setMessage(R.string.settings_signOutConfirm)
                    dialogBuilder.setPositiveButton(
                        R.string.general_yes,
                        SettingsDialogClickListener(bindActivity, 0)
                    )
                    dialogBuilder.setNegativeButton(R.string.general_no, null)
                    dialogBuilder.show()
                }

            }
            17 -> {
                val bindActivity = settingsActivity
                if (bindActivity != null) {
                    // The resolution picker lists the activity's captureResolutions and checks the
                    // stored size, falling back to f.a(sizeList) when no size is stored.
                    val sizeList = bindActivity.captureResolutions
                    val currentSize = bindActivity.getPrefs().captureResolution
                    val sizeToUse = currentSize ?: f.a(sizeList)
                    // If the stored size is not in the list, indexOf returns -1, and
                    // setSingleChoiceItems then shows no item checked.
                    val sizeToUseIndex = sizeList.indexOf(sizeToUse)
                    // For example, if f.a(sizeList) equals the second entry, defaultIndex is 1 and
                    // only that row gets the settings_item_default wording around its formatted
                    // size.
                    val defaultIndex = sizeList.indexOf(f.a(sizeList))

                    val dialogBuilder = AlertDialog.Builder(bindActivity)
                    dialogBuilder.setTitle(R.string.settings_captureResolution)
                    val items = sizeList.mapIndexed { i: Int, size: Size ->
                        if (i == defaultIndex)
                            bindActivity.getString(
                                R.string.settings_item_default,
                                SettingsActivity.formatSize(size)
                            )
                        else SettingsActivity.formatSize(size)
                    }.toTypedArray()
                    // SettingsDialogClickListener id 1 handles the chosen row; the item index is
                    // what reaches it.
                    val itemClickListener = SettingsDialogClickListener(bindActivity, 1)
                    // Single-choice list with the current resolution checked
                    dialogBuilder.setSingleChoiceItems(items, sizeToUseIndex, itemClickListener)
                    dialogBuilder.setNegativeButton(R.string.general_cancel, null)
                    dialogBuilder.show()
                }
            }
        }
    }

    /**
     * Writes each toggled switch back into the matching view model property. If the view model is
     * null the toggle is dropped, and the switch keeps the state the user set.
     */
    override fun handleCheckedChange(
        id: Int,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Id 13 is the allow-use-data switch and 14 is the HEIF switch; ids 18–21 are the four
        // advanced switches.
        if (id != 13) {
            if (id != 14) {
                when (id) {
                    18 -> {
                        val modelViewModel = viewModel
                        if (modelViewModel != null) modelViewModel.advancedBgMaskFullRes = isChecked
                    }
                    19 -> {
                        val modelViewModel = viewModel
                        if (modelViewModel != null) modelViewModel.advancedCaptureRaw = isChecked
                    }
                    20 -> {
                        val modelViewModel = viewModel
                        if (modelViewModel != null) modelViewModel.advancedMosaicingTexturing = isChecked
                    }
                    21 -> {
                        val modelViewModel = viewModel
                        if (modelViewModel != null) modelViewModel.advancedFeatureDetectionQualityHigh = isChecked
                    }
                }
            } else {
                val modelViewModel = viewModel
                if (modelViewModel != null) modelViewModel.heifOn = isChecked
            }
        } else {
            val modelViewModel = viewModel
            if (modelViewModel != null) modelViewModel.allowUseData = isChecked
        }
    }

    /**
     * Values are read into locals first and written to views afterwards. A field is read only when
     * its bit or bit 0x1 or bit 0x100000 is set, and a view is written only under the same mask.
     */
    public override fun executeBindings() {
        var flags: Long
        // Takes and clears the flags under the same lock used by onFieldChange and invalidateAll.
        // A change that arrives during this pass sets fresh bits for the next pass instead of
        // being lost.
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        // Both bound objects are read once, so a setter running mid-pass cannot mix values from
        // two different objects.
        val viewModel = this.viewModel
        val settingsActivity = this.settingsActivity
        var advancedVisible = false
        var generalVisible = false
        var titleText: String? = null
        var footerText: String? = null
        var heifOn = false
        var captureResolutionText: String? = null
        var heifVisible = false
        var scanModeText: String? = null
        var dataUsageText: String? = null
        var bgMaskFullRes = false
        var username: String? = null
        var allowUseData = false
        var mosaicingTexturing = false
        var captureRaw = false
        var featureDetectionHigh = false
        var advancedAvailable = false
        // 0x1fffff covers bits 0x1 through 0x100000, so no view model field is read unless one of
        // those bits is set.
        if ((flags and 0x1fffffL) != 0L) {
            // Mask 0x10000d combines the full-rebind bit, bit 0x1 and bits 0x4 and 0x8, which are
            // set for field ids 12 and 139.
            val advancedFlags = flags and 0x10000dL
            if (advancedFlags != 0L) {
                if (viewModel != null) {
                    advancedVisible = viewModel.advancedSettingsVisible as Boolean
                }
                if (advancedFlags != 0L) {
                    // Records the branch taken as bit 0x400000 or 0x200000. Later, 0x200000
                    // decides whether parentActivity is read for the back text.
                    flags = if (advancedVisible) {
                        flags or 0x400000L
                    } else {
                        flags or 0x200000L
                    }
                }
                // Mask 0x100005 leaves out bit 0x8, so a change that sets only 0x8 updates the
                // back text but not the title or layout visibility.
                if ((flags and 0x100005L) != 0L) {
                    flags = flags or if (advancedVisible) 0x1000000L else 0x800000L
                }
                if ((flags and 0x100005L) != 0L) {
                    // The general and advanced layouts are always given opposite visibility flags.
                    generalVisible = !advancedVisible
                    titleText = if (advancedVisible) {
                        titleBar.resources.getString(R.string.settings_advanced)
                    } else {
                        titleBar.resources.getString(R.string.general_settings)
                    }
                }
            }
            // Mask 0x107801 joins bits 0x800, 0x1000, 0x2000 and 0x4000 (field ids 19, 18, 177 and
            // 178), because all four values feed one footer string.
            if ((flags and 0x107801L) != 0L) {
                var versionName: String? = null
                var versionCode = 0
                var sessionId: String? = null
                var server: String? = null
                if (viewModel != null) {
                    versionName = viewModel.appVersionName as String?
                    versionCode = (viewModel.appVersionCode as Number).toInt()
                    sessionId = viewModel.sessionId as String?
                    server = viewModel.server as String?
                }
                // The footer is still formatted when the view model is null, with null strings and
                // versionCode 0 as its arguments.
                footerText = versionInfoText.resources.getString(
                    R.string.settings_footer,
                    versionName,
                    versionCode.toString(),
                    sessionId,
                    server
                )
            }
            // Each mask below pairs one field bit with 0x1 and 0x100000. For example, field id 72
            // sets 0x400, and 0x400 & 0x100401 is non-zero, so only heifOn is re-read here and
            // only heifSwitch is updated.
            if ((flags and 0x100401L) != 0L && viewModel != null) {
                heifOn = viewModel.heifOn as Boolean
            }
            if ((flags and 0x108001L) != 0L && viewModel != null) {
                captureResolutionText = viewModel.advancedPhotoRes as String?
            }
            if ((flags and 0x100201L) != 0L && viewModel != null) {
                heifVisible = viewModel.heifVisible as Boolean
            }
            if ((flags and 0x100021L) != 0L && viewModel != null) {
                scanModeText = viewModel.scanMode as String?
            }
            if ((flags and 0x100041L) != 0L && viewModel != null) {
                dataUsageText = viewModel.dataUsage as String?
            }
            if ((flags and 0x110001L) != 0L && viewModel != null) {
                bgMaskFullRes = viewModel.advancedBgMaskFullRes as Boolean
            }
            // Field id 52 sets 0x80, which is in this username mask 0x100083.
            if ((flags and 0x100083L) != 0L && viewModel != null) {
                username = viewModel.epicUsername as String?
            }
            if ((flags and 0x100101L) != 0L && viewModel != null) {
                allowUseData = viewModel.allowUseData as Boolean
            }
            if ((flags and 0x140001L) != 0L && viewModel != null) {
                mosaicingTexturing = viewModel.advancedMosaicingTexturing as Boolean
            }
            if ((flags and 0x120001L) != 0L && viewModel != null) {
                captureRaw = viewModel.advancedCaptureRaw as Boolean
            }
            if ((flags and 0x180001L) != 0L && viewModel != null) {
                featureDetectionHigh = viewModel.advancedFeatureDetectionQualityHigh as Boolean
            }
            if ((flags and 0x100011L) != 0L && viewModel != null) {
                advancedAvailable = viewModel.advancedSettingsAvailable as Boolean
            }
        }
        // The username label needs both the view model's user name and the activity's label
        // string, so it is rebuilt only when settingsActivity is present and is otherwise set to
        // null.
        val usernameFlags = flags and 0x100083L
        val usernameText: SpannableStringBuilder?
        if (usernameFlags != 0L && settingsActivity != null) {
            // Label followed by the user name in bold
            usernameText = SpannableStringBuilder()
            usernameText.append(settingsActivity.getString(R.string.settings_epicAccount_username))
            usernameText.append(" ")
            // SPAN_INCLUSIVE_EXCLUSIVE applies the bold style to the appended name only, not to
            // the label before it.
            usernameText.append(username, StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            usernameText = null
        }
        // The parent title is read only when the advanced view is hidden, because with the
        // advanced view visible the back text is always the general settings string.
        val previousTitle = if ((flags and 0x200000L) != 0L && viewModel != null) {
            viewModel.parentActivity as String?
        } else {
            null
        }
        val titleFlags = flags and 0x10000dL
        // Example: field id 12 sets 0x4; if advancedSettingsVisible is false, flags gains
        // 0x200000, the title becomes general_settings and the back text is parentActivity. If it
        // is true, the title is settings_advanced and the back text is general_settings.
        val backText = if (titleFlags != 0L) {
            if (advancedVisible) titleBar.resources.getString(R.string.general_settings) else previousTitle
        } else {
            null
        }
        if ((flags and 0x100005L) != 0L) {
            titleBar.text = titleText
            c1_2.e(advancedLayout, advancedVisible)
            c1_2.e(generalLayout, generalVisible)
        }
        if (titleFlags != 0L) {
            titleBar.backText = backText
        }
        // Listener objects never change after init, so they are attached only on a full rebind.
        if ((flags and 0x100000L) != 0L) {
            communityForumText.setOnClickListener(communityForumClickListener)
            submitFeedbackText.setOnClickListener(submitFeedbackClickListener)
            shareText.setOnClickListener(shareClickListener)
            rateAppText.setOnClickListener(rateAppClickListener)
            manageAccountText.setOnClickListener(manageAccountClickListener)
            eulaText.setOnClickListener(eulaClickListener)
            ossLicensesText.setOnClickListener(ossLicensesClickListener)
            allowUseDataSwitch.setOnCheckedChangeListener(allowUseDataCheckedListener)
            heifSwitch.setOnCheckedChangeListener(heifOnCheckedListener)
            versionInfoText.setOnClickListener(versionInfoClickListener)
            signOutButton.setOnClickListener(signOutClickListener)
            captureResolutionLayout.setOnClickListener(captureResolutionClickListener)
            bgMaskFullResSwitch.setOnCheckedChangeListener(bgMaskFullResCheckedListener)
            captureRawSwitch.setOnCheckedChangeListener(captureRawCheckedListener)
            mosaicingTexturingSwitch.setOnCheckedChangeListener(mosaicingTexturingCheckedListener)
            advancedSettingsText.setOnClickListener(advancedSettingsClickListener)
            featureDetectionHighSwitch.setOnCheckedChangeListener(featureDetectionHighCheckedListener)
            scanModeRow.setOnClickListener(scanModeClickListener)
            dataUsageRow.setOnClickListener(dataUsageClickListener)
            tutorialText.setOnClickListener(tutorialClickListener)
            documentationText.setOnClickListener(documentationClickListener)
        }
        if (usernameFlags != 0L) {
            TextViewBindingAdapter.setText(accountUsernameText, usernameText)
        }
        if ((flags and 0x100101L) != 0L) {
            // CompoundButtonBindingAdapter.setChecked changes the switch only when its state
            // differs. Writing back a value that handleCheckedChange just stored does not
            // re-trigger the listener.
            CompoundButtonBindingAdapter.setChecked(allowUseDataSwitch, allowUseData)
        }
        if ((flags and 0x100201L) != 0L) {
            // heifVisible drives both the HEIF row and its description text together.
            c1_2.e(heifLayout, heifVisible)
            c1_2.e(heifDescriptionText, heifVisible)
        }
        if ((flags and 0x100401L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(heifSwitch, heifOn)
        }
        if ((flags and 0x107801L) != 0L) {
            TextViewBindingAdapter.setText(versionInfoText, footerText)
        }
        if ((flags and 0x108001L) != 0L) {
            TextViewBindingAdapter.setText(captureResolutionValue, captureResolutionText)
        }
        if ((flags and 0x110001L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(bgMaskFullResSwitch, bgMaskFullRes)
        }
        if ((flags and 0x120001L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(captureRawSwitch, captureRaw)
        }
        if ((flags and 0x140001L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(mosaicingTexturingSwitch, mosaicingTexturing)
        }
        if ((flags and 0x100011L) != 0L) {
            // advancedSettingsText is the entry that opens the advanced layout (click id 1), and
            // its visibility follows advancedSettingsAvailable.
            c1_2.e(advancedSettingsText, advancedAvailable)
        }
        if ((flags and 0x180001L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(featureDetectionHighSwitch, featureDetectionHigh)
        }
        if ((flags and 0x100021L) != 0L) {
            TextViewBindingAdapter.setText(scanModeValue, scanModeText)
        }
        if ((flags and 0x100041L) != 0L) {
            TextViewBindingAdapter.setText(dataUsageValue, dataUsageText)
        }
    }

    /**
     * Reports pending work whenever any dirty bit is set, including the branch bits only
     * executeBindings adds to its own local copy.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    public override fun invalidateAll() {
        synchronized(this) {
            // Overwrites rather than ORs, because 0x100000 is in every mask in executeBindings and
            // makes any other bit redundant.
            dirtyFlags = 0x100000L
        }
        // The base class schedules executeBindings; several invalidations before that pass
        // collapse into one.
        requestRebind()
    }

    /**
     * Maps a data binding field id from the observed view model to one dirty bit. Returning true
     * tells the base class a rebind is needed, and returning false means the change is ignored.
     */
    public override fun onFieldChange(
        localFieldId: Int,
        `object`: Any?,
        fieldId: Int
    ): Boolean {
        // Only slot 0, the view model registered in its setter, is observed; changes from any
        // other slot are ignored.
        if (localFieldId != 0) {
            return false
        }
        `object` as SettingsState?
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    // Bit 0x1 is part of every mask in executeBindings, so field id 0 refreshes
                    // every view driven by the view model.
                    dirtyFlags = dirtyFlags or 0x1L
                }
                return true
            }
            12 -> {
                synchronized(this) {
                    // Field id 12 sets bit 0x4, which is part of both the title mask 0x100005 and
                    // the back-text mask 0x10000d.
                    dirtyFlags = dirtyFlags or 0x4L
                }
                return true
            }
            139 -> {
                synchronized(this) {
                    // Field id 139 sets bit 0x8, which is only in the back-text mask 0x10000d.
                    dirtyFlags = dirtyFlags or 0x8L
                }
                return true
            }
            11 -> {
                synchronized(this) {
                    // Field id 11 sets bit 0x10, which controls only the visibility of
                    // advancedSettingsText.
                    dirtyFlags = dirtyFlags or 0x10L
                }
                return true
            }
            166 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x20L
                }
                return true
            }
            48 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x40L
                }
                return true
            }
            52 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x80L
                }
                return true
            }
            17 -> {
                synchronized(this) {
                    // The bits from 0x100 through 0x80000 each control one view, except
                    // 0x800–0x4000, which all control the footer.
                    dirtyFlags = dirtyFlags or 0x100L
                }
                return true
            }
            73 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x200L
                }
                return true
            }
            72 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x400L
                }
                return true
            }
            19 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x800L
                }
                return true
            }
            18 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x1000L
                }
                return true
            }
            177 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x2000L
                }
                return true
            }
            178 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x4000L
                }
                return true
            }
            10 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x8000L
                }
                return true
            }
            6 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x10000L
                }
                return true
            }
            7 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x20000L
                }
                return true
            }
            9 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x40000L
                }
                return true
            }
            8 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x80000L
                }
                return true
            }
        }
        // Unknown field ids are ignored, so a property missing from this table never triggers a
        // refresh.
        return false
    }

    companion object {
        /**
         * Size of the mapped views array; the highest index read in init is 30, so any new view
         * must raise this count.
         */
        private const val BINDING_COUNT: Int = 31
    }

}
