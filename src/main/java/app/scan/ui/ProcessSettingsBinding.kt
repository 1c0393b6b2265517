/*
 * Binds a settings form for processing one or more scan projects to a FinalisationSettings view
 * model and to an activity. Changes arriving in onFieldChange set bits in mDirtyFlags.
 * executeBindings later takes and clears those bits, recomputes only the dirty groups of texts and
 * states, and writes them into the views. Input flows back through listeners built in init that
 * carry a numeric source id, which onClick and handleCheckedChange use to update the view model or
 * the activity. Starting processing saves the settings into every project and checks connectivity
 * and notification permission before launching processProjects.
 */
package app.scan.ui

import android.graphics.Paint
import android.os.Build
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.databinding.InverseBindingListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.net.ConnectivityHelper
import app.onboarding.getPrefs
import app.project.ui.FinalisationSettings
import callback.CheckedChangeListener
import callback.ClickHandler
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering
import com.evrivel.realityscan.project.data.FinalisationMeshResolution
import com.evrivel.realityscan.project.data.FinalisationParams
import com.evrivel.realityscan.project.data.FinalisationTextureRes
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.ar.core.g0_2
import kotlinx.coroutines.launch

/**
 * Binding of the project processing settings or parameters.
 */
@Suppress("all")
class ProcessSettingsBinding private constructor(
    view: View,
    bindings: Array<Any?>
) : ProjectProcessBinding(
    null,
    view,
    bindings[2] as ImageButton,
    bindings[15] as Button,
    bindings[3] as EditText,
    bindings[6] as RecyclerView,
    bindings[11] as Switch,
    bindings[7] as Switch,
    bindings[4] as TextView,
    bindings[10] as TextView,
    bindings[1] as TextView,
    bindings[14] as TextView,
    bindings[5] as TextView
), g0_2.Listener, ClickHandler {

    /**
     * mapBindings fills an array of 30 slots. Slots 0 to 15 are the views cast in the primary
     * constructor and init, and sViewsWithIds maps the remaining layout ids to slots 16 to 29.
     */
    constructor(view: View) : this(view, mapBindings(view, 30, null, sViewsWithIds))

    // The name field's text goes back to the view model (two-way binding of the name).
    val hintCallback = InverseBindingListener { viewModel?.name = nameEdit.text.toString() }
    /**
     * Holds one bit per group of values that needs rebinding. Bit 0x1 means the view model itself
     * changed, 0x4 to 0x200 mean single properties changed, and 0x400 means every view must be
     * rebound. It starts at -1 (all bits set) and is reset to 0x400 by invalidateAll at the end of
     * init.
     */
    var mDirtyFlags: Long = -1L

    /**
     * These four buttons are taken from slots 12, 13, 8 and 9 in init, because the superclass
     * constructor does not receive them.
     */
    val eightKButton: Button
    val fourKButton: Button
    val highMeshButton: Button
    val normalMeshButton: Button

    /**
     * Each listener is built once in init and attached to its view only in the 0x400 branch of
     * executeBindings. The number given at construction decides which branch of onClick or
     * handleCheckedChange runs.
     */
    val closeListener: g0_2
    val startProcessListener: g0_2
    val normalMeshListener: g0_2
    val viewAllListener: g0_2
    val smoothCheckListener: CheckedChangeListener
    val waterTightCheckListener: CheckedChangeListener
    val eightKListener: g0_2
    val fourKListener: g0_2
    val highMeshListener: g0_2

    /**
     * Bound views have their tags cleared before setRootTag, and the listeners must exist before
     * invalidateAll, because the first full rebind attaches them.
     */
    init {
        cancelButton.tag = null
        doneButton.tag = null
        nameEdit.tag = null
        (bindings[0] as ConstraintLayout).tag = null
        eightKButton = bindings[12] as Button
        eightKButton.tag = null
        fourKButton = bindings[13] as Button
        fourKButton.tag = null
        highMeshButton = bindings[8] as Button
        highMeshButton.tag = null
        normalMeshButton = bindings[9] as Button
        normalMeshButton.tag = null
        recyclerView.tag = null
        autoSaveSwitch.tag = null
        previewSwitch.tag = null
        progressText.tag = null
        statusText.tag = null
        timeText.tag = null
        errorText.tag = null
        summaryText.tag = null
        setRootTag(view)
        // The numbers are the source ids handed back to onClick and onCheckedChanged.
        closeListener = g0_2(this, 1)
        startProcessListener = g0_2(this, 9)
        normalMeshListener = g0_2(this, 5)
        viewAllListener = g0_2(this, 2)
        smoothCheckListener = CheckedChangeListener(this, 6)
        waterTightCheckListener = CheckedChangeListener(this, 3)
        eightKListener = g0_2(this, 7)
        fourKListener = g0_2(this, 8)
        highMeshListener = g0_2(this, 4)
        // Sets the full-rebind flag so that the first executeBindings attaches listeners and fills
        // every view.
        invalidateAll()
    }

    /**
     * Pending means any dirty bit is still set. The flag is read under the same lock that
     * executeBindings uses to clear it.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * 0x400 is part of every mask tested in executeBindings, so this one bit makes each branch
     * run.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x400L
        }
        requestRebind()
    }

    /**
     * Local field 0 is the observed view model. Changes from any other local field are ignored and
     * return false.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeViewModel(`object` as FinalisationSettings?, fieldId)
            }
        }
        return false
    }

    /**
     * Maps a changed property id to its dirty bit and returns true so that a rebind follows.
     * Unknown ids return false and leave the flags untouched.
     */
    private fun onChangeViewModel(viewModel: FinalisationSettings?, fieldId: Int): Boolean {
        // Field id 0 stands for the whole object changing. It sets 0x1, which every group mask
        // includes, so everything derived from the view model is recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        } else if (fieldId == 149) {
            // project count
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        } else if (fieldId == 124) {
            // name
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        } else if (fieldId == 78) {
            // image count
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        } else if (fieldId == 81) {
            // images showing all
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20L
            }
            return true
        } else if (fieldId == 224) {
            // water tight mesh
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x40L
            }
            return true
        } else if (fieldId == 106) {
            // mesh resolution
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x80L
            }
            return true
        } else if (fieldId == 105) {
            // mesh filtering
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x100L
            }
            return true
        } else if (fieldId == 204) {
            // texture resolution
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x200L
            }
            return true
        }
        return false
    }

    /**
     * Copies the flags and zeroes them under the lock, so changes made during this pass mark a new
     * rebind instead of being lost. It then computes values only for the dirty groups and writes
     * only to their views.
     */
    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val viewModel = this.viewModel
        var viewModelName: String? = null
        val viewModelMeshFilteringIsSmooth: Boolean
        var projectCountIsOne: Boolean
        var titleText: String?
        var meshResolutionIsHigh: Boolean
        var meshResolutionIsNormal: Boolean
        var meshResolutionDesc: String?
        var textureIsFourK: Boolean
        var textureIsEightK: Boolean
        var textureResolutionDesc: String?
        var hasSeveralProjects: Boolean
        var viewAllText: CharSequence?
        var picturesText: String?
        val waterTight: Boolean
        // 0x7fd covers the view-model bit, every property bit that onChangeViewModel sets, and
        // 0x400. If none of them is dirty, all derived values stay at their defaults and no view
        // below is touched.
        if ((dirtyFlags and 0x7fdL) != 0L) {
            // The name is read when the name bit (0x8), the view-model bit (0x1) or the
            // full-rebind bit (0x400) is set, because 0x409 is exactly these three.
            viewModelName =
                if ((dirtyFlags and 0x409L) != 0L && viewModel != null) viewModel.name else null
            // The image count falls back to 0 without a view model, so the text is formatted with
            // 0 rather than left empty.
            if ((dirtyFlags and 0x411L) != 0L) {
                val imageCount = if (viewModel != null) viewModel.imageCount else 0
                picturesText = statusText.resources.getString(R.string.scan_process_pictures, imageCount)
            } else {
                picturesText = null
            }
            // The switch is checked only when filtering is identically Smooth. A null view model
            // or any other value gives false.
            viewModelMeshFilteringIsSmooth = (dirtyFlags and 0x501L) != 0L &&
                (if (viewModel != null) viewModel.meshFiltering else null) === FinalisationMeshFiltering.Smooth
            // 0x40d joins the project-count and name bits, because the done button depends on
            // both. The title and projectCountIsOne depend on the count alone, which is why they
            // sit under the narrower mask 0x405.
            if ((dirtyFlags and 0x40dL) != 0L) {
                val projectCount = if (viewModel != null) viewModel.projectCount else 0
                if ((dirtyFlags and 0x405L) != 0L) {
                    projectCountIsOne = projectCount == 1
                    titleText = timeText.resources.getQuantityString(R.plurals.scan_process_title, projectCount)
                } else {
                    titleText = null
                    projectCountIsOne = false
                }
                // With 2 or more projects, bit 0x40000 is set. With 0 or 1 projects, 0x20000 is
                // set instead, and it is read below to decide whether the name must be checked.
                hasSeveralProjects = projectCount > 1
                if (hasSeveralProjects) {
                    dirtyFlags = dirtyFlags or 0x40000L
                } else {
                    dirtyFlags = dirtyFlags or 0x20000L
                }
            } else {
                titleText = null
                hasSeveralProjects = false
                projectCountIsOne = false
            }
            // Water-tightness defaults to false when the group is clean or there is no view model.
            waterTight = if ((dirtyFlags and 0x441L) != 0L && viewModel != null) {
                viewModel.waterTightMesh
            } else {
                false
            }
            // High and Normal are tested separately, so a null resolution leaves both buttons
            // unselected. Any value other than High still shows the normal description text.
            if ((dirtyFlags and 0x481L) != 0L) {
                val meshResolution = if (viewModel != null) viewModel.meshResolution else null
                meshResolutionIsHigh = meshResolution === FinalisationMeshResolution.High
                meshResolutionIsNormal = meshResolution === FinalisationMeshResolution.Normal
                if (meshResolutionIsHigh) {
                    dirtyFlags = dirtyFlags or 0x1000L
                } else {
                    dirtyFlags = dirtyFlags or 0x800L
                }
                meshResolutionDesc = progressText.resources.getString(
                    if (meshResolutionIsHigh) R.string.scan_process_meshResolution_highDesc
                    else R.string.scan_process_meshResolution_normalDesc
                )
            } else {
                meshResolutionDesc = null
                meshResolutionIsNormal = false
                meshResolutionIsHigh = false
            }
            // Texture selection works the same way: a null value selects neither button, while the
            // description falls back to the 4K text unless the value is EightK.
            if ((dirtyFlags and 0x601L) != 0L) {
                val textureResolution = if (viewModel != null) viewModel.textureResolution else null
                textureIsFourK = textureResolution === FinalisationTextureRes.FourK
                textureIsEightK = textureResolution === FinalisationTextureRes.EightK
                if (textureIsEightK) {
                    dirtyFlags = dirtyFlags or 0x4000L
                } else {
                    dirtyFlags = dirtyFlags or 0x2000L
                }
                textureResolutionDesc = errorText.resources.getString(
                    if (textureIsEightK) R.string.scan_process_textureResolution_8kDesc
                    else R.string.scan_process_textureResolution_4kDesc
                )
            } else {
                textureResolutionDesc = null
                textureIsEightK = false
                textureIsFourK = false
            }
            // When imagesShowingAll is true, the link offers the view-some text, and when it is
            // false, the view-all text. The link label always names the opposite of the current
            // state.
            if ((dirtyFlags and 0x421L) != 0L) {
                val imagesShowingAll = if (viewModel != null) viewModel.imagesShowingAll else false
                if (imagesShowingAll) {
                    dirtyFlags = dirtyFlags or 0x10000L
                } else {
                    dirtyFlags = dirtyFlags or 0x8000L
                }
                viewAllText = if (imagesShowingAll) {
                    summaryText.resources.getText(R.string.scan_process_pictures_viewSome)
                } else {
                    summaryText.resources.getText(R.string.scan_process_pictures_viewAll)
                }
            } else {
                viewAllText = null
            }
        } else {
            viewAllText = null
            textureResolutionDesc = null
            picturesText = null
            titleText = null
            meshResolutionDesc = null
            textureIsEightK = false
            viewModelMeshFilteringIsSmooth = false
            waterTight = false
            hasSeveralProjects = false
            projectCountIsOne = false
            meshResolutionIsNormal = false
            meshResolutionIsHigh = false
            textureIsFourK = false
        }

        // The done button is enabled for several projects, or for one project with a non-blank name.
        var doneEnabled: Boolean
        // 0x20000 is set only when the count group was dirty with at most one project. In that
        // case the name decides: it is blank only if every code point is whitespace, so "  "
        // disables the button and "a" enables it.
        if ((dirtyFlags and 0x20000L) != 0L) {
            if (viewModel != null) {
                viewModelName = viewModel.name
            }
            // Stepping by Character.charCount keeps surrogate pairs together, so a supplementary
            // character is tested as one code point.
            var nameIsBlank = false
            val name = viewModelName
            if (name != null) {
                nameIsBlank = true
                var index = 0
                while (index < name.length) {
                    val codePoint = name.codePointAt(index)
                    if (!Character.isWhitespace(codePoint)) {
                        nameIsBlank = false
                        break
                    }
                    index += Character.charCount(codePoint)
                }
            }
            doneEnabled = !nameIsBlank
        } else {
            doneEnabled = false
        }
        // This overrides the name test. Several projects always enable the button. When the count
        // group is clean, the value is discarded, because the button is only written when
        // projectCountChanged is true.
        val projectCountChanged = (dirtyFlags and 0x40dL) != 0L
        if (projectCountChanged) {
            if (hasSeveralProjects) {
                doneEnabled = true
            }
        } else {
            doneEnabled = false
        }

        // Runs only on a full rebind. The listeners, the done label (always the quantity-1 plural)
        // and the underline are set once rather than on every property change.
        if ((dirtyFlags and 0x400L) != 0L) {
            cancelButton.setOnClickListener(closeListener)
            doneButton.setOnClickListener(startProcessListener)
            TextViewBindingAdapter.setText(doneButton, doneButton.resources.getQuantityString(R.plurals.action_processProject, 1))
            // The text watcher calls hintCallback after each edit, which writes the typed name
            // back into the view model.
            TextViewBindingAdapter.setTextWatcher(nameEdit, null, null, null, hintCallback)
            eightKButton.setOnClickListener(eightKListener)
            fourKButton.setOnClickListener(fourKListener)
            highMeshButton.setOnClickListener(highMeshListener)
            normalMeshButton.setOnClickListener(normalMeshListener)
            autoSaveSwitch.setOnCheckedChangeListener(smoothCheckListener)
            previewSwitch.setOnCheckedChangeListener(waterTightCheckListener)
            summaryText.setOnClickListener(viewAllListener)
            // The flag is ORed into the existing paint flags, so other paint settings on the view
            // are kept.
            summaryText.paintFlags = summaryText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        // The enabled state is written under the same 0x40d mask that computed it, so a stale
        // false is never applied.
        if (projectCountChanged) {
            doneButton.isEnabled = doneEnabled
        }
        // The name is pushed into the field only when it or the view model changed. The binding
        // adapter's setText is used here instead of setting the text directly.
        if ((dirtyFlags and 0x409L) != 0L) {
            TextViewBindingAdapter.setText(nameEdit, viewModelName)
        }
        // The same projectCountIsOne value is passed with five views to c1_2.e. The title plural
        // is chosen by the raw project count.
        if ((dirtyFlags and 0x405L) != 0L) {
            c1_2.e(nameEdit, projectCountIsOne)
            c1_2.e(recyclerView, projectCountIsOne)
            c1_2.e(statusText, projectCountIsOne)
            TextViewBindingAdapter.setText(timeText, titleText)
            c1_2.e(summaryText, projectCountIsOne)
        }
        // Both texture buttons are written together, so at most one of them is selected.
        if ((dirtyFlags and 0x601L) != 0L) {
            eightKButton.isSelected = textureIsEightK
            fourKButton.isSelected = textureIsFourK
            TextViewBindingAdapter.setText(errorText, textureResolutionDesc)
        }
        if ((dirtyFlags and 0x481L) != 0L) {
            highMeshButton.isSelected = meshResolutionIsHigh
            normalMeshButton.isSelected = meshResolutionIsNormal
            TextViewBindingAdapter.setText(progressText, meshResolutionDesc)
        }
        // autoSaveSwitch mirrors mesh filtering, and previewSwitch below mirrors water-tightness.
        // The sourceIds 6 and 3 in handleCheckedChange write them back.
        if ((dirtyFlags and 0x501L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(autoSaveSwitch, viewModelMeshFilteringIsSmooth)
        }
        if ((dirtyFlags and 0x441L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(previewSwitch, waterTight)
        }
        if ((dirtyFlags and 0x411L) != 0L) {
            TextViewBindingAdapter.setText(statusText, picturesText)
        }
        if ((dirtyFlags and 0x421L) != 0L) {
            TextViewBindingAdapter.setText(summaryText, viewAllText)
        }
    }

    /**
     * Source id 3 comes from waterTightCheckListener and 6 from smoothCheckListener. Any other id
     * is ignored, and nothing is written without a view model.
     */
    override fun handleCheckedChange(sourceId: Int, buttonView: CompoundButton, isChecked: Boolean) {
        when (sourceId) {
            3 -> {
                viewModel?.waterTightMesh = isChecked
            }
            // Checked maps to Smooth and unchecked to Detailed. Because executeBindings checks the
            // switch only for Smooth, the two directions stay consistent.
            6 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    viewModel.meshFiltering =
                        if (isChecked) FinalisationMeshFiltering.Smooth else FinalisationMeshFiltering.Detailed
                }
            }
        }
    }

    /**
     * Dispatches on the id given to each g0_2 listener in init. Ids 4, 5, 7 and 8 only set a
     * view-model value, and the matching dirty bit then updates the buttons' selection.
     */
    override fun onClick(view: View, sourceId: Int) {
        when (sourceId) {
            1 -> {
                activity?.finish()
            }
            // Flips the grid state's imagesShowingAll flag, then launches showCaptures in the
            // activity's lifecycle scope so the list reloads. The change in link text arrives
            // through the 0x20 bit.
            2 -> {
                val activity = this.activity
                if (activity != null) {
                    val settings = activity.gridState
                    settings.imagesShowingAll = !settings.imagesShowingAll
                    activity.lifecycleScope.launch { activity.showCaptures() }
                }
            }
            4 -> {
                viewModel?.meshResolution = FinalisationMeshResolution.High
            }
            5 -> {
                viewModel?.meshResolution = FinalisationMeshResolution.Normal
            }
            7 -> {
                viewModel?.textureResolution = FinalisationTextureRes.EightK
            }
            8 -> {
                viewModel?.textureResolution = FinalisationTextureRes.FourK
            }
            // Saves the settings before any check, so projects keep the chosen parameters even
            // when processing is deferred or blocked.
            9 -> {
                val activity = this.activity
                if (activity != null) {
                    val settings = activity.gridState
                    val projects = activity.projectList
                    // Only a single project takes the typed name. With several projects the name
                    // field is not applied.
                    if (projects.size == 1) {
                        val project = projects.first()
                        project.name = settings.name
                    }
                    // Each project receives its own new FinalisationParams built from the same
                    // four settings, and flushChanges is called for each one.
                    for (project in projects) {
                        project.setFinalisationParams(
                            FinalisationParams(
                                settings.meshResolution,
                                settings.meshFiltering,
                                settings.textureResolution,
                                settings.waterTightMesh
                            )
                        )
                        project.flushChanges()
                    }
                    // The network info is refreshed before canTransfer is asked, with the user's
                    // data-usage preference passed in.
                    val connection = ConnectivityHelper(activity)
                    connection.updateNetworkInfo()
                    if (!connection.canTransfer(activity.getPrefs().dataUsage)) {
                        // The Wi-Fi-only wording is chosen when a mobile connection exists but the
                        // preference disallows using it. Every other failure, such as no
                        // connection, gets the generic no-internet wording.
                        val wifiOnly = connection.isConnected() && connection.isMobile() &&
                            !activity.getPrefs().dataUsage
                        val dialog = AlertDialog.Builder(activity)
                        dialog.setTitle(
                            if (wifiOnly) R.string.scan_noConn_wifi_title else R.string.scan_noConn_internet_title
                        )
                        dialog.setMessage(
                            if (wifiOnly) R.string.scan_noConn_wifi_text else R.string.scan_noConn_internet_text
                        )
                        // The positive button defers processing. Cancel simply closes the dialog,
                        // and in both cases the method has already returned without starting.
                        // (DialogClickListener kind 5: closes the screen with the "process later" result.)
                        dialog.setPositiveButton(R.string.action_capture_processLater) { _, _ ->
                            activity.setResult(2)
                            activity.finish()
                        }
                        dialog.setNegativeButton(R.string.general_cancel, null)
                        dialog.show()
                        return
                    }
                    // On API 33 and above, a result other than 0 (PERMISSION_GRANTED) launches the
                    // permission request and returns. Processing is not started from this call in
                    // that case.
                    if (Build.VERSION.SDK_INT >= 33 &&
                        ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0
                    ) {
                        activity.resultLauncher.launch("android.permission.POST_NOTIFICATIONS")
                        return
                    }
                    // This point is reached only when transfer is allowed and, on API 33 or later,
                    // notification permission is granted. processProjects then runs in the
                    // activity's lifecycle scope.
                    activity.lifecycleScope.launch { activity.processProjects() }
                }
            }
        }
    }

    /**
     * The constructor passes this map to mapBindings, so these unbound layout views get binding
     * slots 16 to 29 after the 16 bound ones.
     */
    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray? = SparseIntArray()

        init {
            sViewsWithIds!!.put(R.id.bottomSheetDragHandle, 16)
            sViewsWithIds.put(R.id.scrollView, 17)
            sViewsWithIds.put(R.id.divider1, 18)
            sViewsWithIds.put(R.id.textView_waterTight, 19)
            sViewsWithIds.put(R.id.textView_waterTight_hint, 20)
            sViewsWithIds.put(R.id.divider2, 21)
            sViewsWithIds.put(R.id.textView_meshResolution, 22)
            sViewsWithIds.put(R.id.layout_meshResolution, 23)
            sViewsWithIds.put(R.id.imageView_meshFiltering, 24)
            sViewsWithIds.put(R.id.textView_meshFiltering, 25)
            sViewsWithIds.put(R.id.textView_meshFiltering_hint, 26)
            sViewsWithIds.put(R.id.textView_textureResolution, 27)
            sViewsWithIds.put(R.id.layout_textureResolution, 28)
            sViewsWithIds.put(R.id.divider3, 29)
        }
    }
}
