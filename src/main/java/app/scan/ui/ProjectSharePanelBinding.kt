/*
 * Binds a ProjectSettingsState and a ProjectShareActivity to the share form's views: the name,
 * category, tags and description fields, the public and no-AI switches, the expand button, the
 * category list, the progress views and the title bar's back text. Setters and property-change
 * callbacks record what changed as bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock, reads the state properties whose bits are set, and
 * writes the views those bits cover. Edits flow back the other way: text watchers and
 * checked-change listeners write into the state, and the two click listeners call into the
 * activity.
 */
package app.scan.ui

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import android.text.InputFilter
import android.widget.CompoundButton
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.util.TitleBar
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.ar.core.g0_2

import androidx.databinding.ViewDataBinding
import app.project.ui.ProjectSettingsState
import app.project.ui.runShareTask
import app.ui2.ViewAction
import callback.CheckedChangeListener
import callback.ClickHandler
import kotlinx.coroutines.launch

/**
 * Views are taken from the bindings array by slot number and cast to the types the superclass
 * expects. A slot holding a view of another type fails here with a ClassCastException.
 */
class ProjectSharePanelBinding private constructor(root: View, bindings: Array<Any?>) :
    ShareFormBinding(null, root, bindings[12] as Button, bindings[4] as EditText,
        bindings[8] as EditText, bindings[3] as EditText, bindings[6] as EditText, bindings[19] as Flow,
        bindings[21] as Flow, bindings[5] as ImageButton, bindings[14] as ProgressBar,
        bindings[9] as RecyclerView, bindings[16] as ScrollView, bindings[10] as Switch,
        bindings[11] as Switch, bindings[13] as TextView, bindings[7] as TextView,
        bindings[15] as TextView, bindings[2] as TextView, bindings[1] as TitleBar), g0_2.Listener, ClickHandler {
    /** The fields and switches write back to the state (two-way binding). */
    val mPublicChangeListener = CheckedChangeListener(this, 1)
    /**
     * Uses the same listener type as the public switch but with id 2, which handleCheckedChange
     * maps to the noAi property.
     */
    val mNoAiChangeListener = CheckedChangeListener(this, 2)
    /**
     * Each bit marks one input: 1 is the view model, 2 the activity, 4 through 0x2000 one state
     * property each, and 0x4000 a full refresh. Starting at -1 marks every bit dirty until init
     * calls invalidateAll, which replaces the value with 0x4000. Later reads and writes go through
     * synchronized(this).
     */
    var mDirtyFlags: Long = -1L
    val mExpandClickListener: g0_2
    val mShareClickListener: g0_2

    /**
     * Maps the root into 27 slots; sViewsWithIds supplies the slots for views located by resource
     * id.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 27, null, sViewsWithIds))

    init {
        // The tags are cleared once mapBindings has located the views through them.
        submitButton.setTag(null)
        editTextCategory.setTag(null)
        editTextDescription.setTag(null)
        editTextName.setTag(null)
        editTextTags.setTag(null)
        buttonExpand.setTag(null)
        (bindings[0] as LinearLayout).setTag(null)
        progressBar.setTag(null)
        recyclerView.setTag(null)
        switchPublic.setTag(null)
        switchNoAi.setTag(null)
        textProgress.setTag(null)
        textTagsNote.setTag(null)
        textDescriptionCount.setTag(null)
        textNameCount.setTag(null)
        titleBar.setTag(null)
        setRootTag(root)
        // The ids 1 and 2 are the sourceId values onClick branches on: 1 toggles the category list
        // and 2 starts the share task.
        mExpandClickListener = g0_2(this, 1)
        mShareClickListener = g0_2(this, 2)
        // Runs after both click listeners exist, because the 0x4000 pass of executeBindings
        // attaches them to the views.
        invalidateAll()
    }

    /**
     * Passing null unregisters the observed state. Bit 1 is in every mask executeBindings tests,
     * so the next bind refreshes all state-driven views.
     */
    override fun setViewModel(viewModel: ProjectSettingsState?) {
        // Observed as local field 0, so its property changes reach onFieldChange.
        updateRegistration(0, viewModel)
        mViewModel = viewModel
        synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
        requestRebind()
    }

    /**
     * Bit 2 is excluded from the 0x7ffd mask and from every view mask, so a new activity only
     * triggers a rebind. onClick reads mActivity directly when clicked.
     */
    override fun setShareActivity(shareActivity: ProjectShareActivity?) {
        mActivity = shareActivity
        synchronized(this) { mDirtyFlags = mDirtyFlags or 2L }
        requestRebind()
    }

    /**
     * Id 1 writes sharePublicly and any other id writes noAi. With no view model the toggle stays
     * on the view only.
     */
    override fun handleCheckedChange(id: Int, buttonView: CompoundButton, isChecked: Boolean) {
        val state = mViewModel ?: return
        if (id == 1) state.sharePublicly = isChecked else state.noAi = isChecked
    }

    /**
     * Ids other than 1 and 2, or a null activity, leave the click without effect. Id 2 launches
     * runShareTask(1) in the activity's lifecycleScope, so the task is tied to that activity's
     * lifecycle.
     */
    override fun onClick(view: View, sourceId: Int) {
        if (sourceId != 1) {
            if (sourceId == 2) {
                val activity = mActivity
                if (activity != null) {
                    activity.lifecycleScope.launch { activity.runShareTask(1) }
                    return
                }
            }
        } else {
            val activity = mActivity
            if (activity != null) {
                // Flips the flag on the activity's own state, which need not be mViewModel. The
                // list, rotation and focus react through that state's change notifications.
                val visible = !activity.state.categoriesVisible
                activity.state.categoriesVisible = visible
                // Posted with the new value, so it runs after this click callback returns: the
                // category field takes the focus while the list shows.
                activity.handler.post {
                    if (visible) activity.binding.editTextCategory.requestFocus() else activity.binding.editTextCategory.clearFocus()
                }
                return
            }
        }
    }

    /**
     * Any set bit counts, including the activity-only bit 2 that changes no view.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    /**
     * Assigns rather than ORs, dropping other bits. This is harmless because 0x4000 is in every
     * view mask and also triggers the one-time listener and filter wiring.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 16384L
        }
        requestRebind()
    }

    /**
     * Only local field 0, the registered view model, is handled, so other sources return false.
     */
    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean {
        if (localFieldId != 0)
            return false
        val settingsState = value as ProjectSettingsState?
        if (fieldId != 0)
            // Each known property id sets its own bit, and the masks in executeBindings decide
            // which views it refreshes. For example, 140 sets 4, which only the 0x4005 back-text
            // mask reads. Unknown ids return false and leave the flags unchanged.
            when (fieldId) {

                140 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 4L }
                    return true
                }

                124 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 8L }
                    return true
                }

                43 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x10L }
                    return true
                }

                40 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x20L }
                    return true
                }

                42 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x40L }
                    return true
                }

                198 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x80L }
                    return true
                }

                50 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x100L }
                    return true
                }

                41 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x200L }
                    return true
                }

                181 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x400L }
                    return true
                }

                182 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x800L }
                    return true
                }

                127 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x1000L }
                    return true
                }

                59 -> {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x2000L }
                    return true
                }
            }
        else {
            // Field id 0 reports a change to the whole object, so it is treated like a new view
            // model.
            synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
            return true
        }
        return false
    }

    /**
     * Snapshots and clears the flags under the lock, so changes arriving during the bind set fresh
     * bits and schedule another pass instead of being lost.
     */
    override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val state = mViewModel
        var marginBottom = 0f
        var categoriesVisible: Boolean
        var description: String?
        var hasBackText: Boolean
        var categoriesInputVisible: Boolean
        var categoryHint: String?
        var name: String?
        var nameCount: String?
        var descriptionCount: String?
        var tagsHint: String?
        var expandRotation: Int
        var noAi: Boolean
        var nameNotBlank: Boolean
        var backText: String?
        var notFinalizing: Boolean
        var finalizing: Boolean
        var sharePubliclyEnabled: Boolean
        var sharePublicly: Boolean
        // When only the activity bit is set, no state property is read and every value keeps its
        // default.
        if ((dirtyFlags and 0x7ffdL) != 0L) {
            // The name is needed by the submit button as well as the name field. The mask covers
            // view model, name, finalizing (0x2000) and full refresh.
            val nameFlags = dirtyFlags and 0x6009L
            if (nameFlags != 0L) {
                name = if (state != null)
                    state.name
                else
                    null
                // The name is blank when it is present and made only of whitespace code points.
                var nameBlank = false
                // A null name skips the scan and so counts as not blank. For example, null gives
                // nameNotBlank true, while "  " gives false and disables the submit button.
                if (name != null) {
                    nameBlank = true
                    var index = 0
                    while (index < name.length) {
                        val codePoint = name.codePointAt(index)
                        if (!Character.isWhitespace(codePoint)) {
                            nameBlank = false
                            break
                        }
                        // Steps by code point so a surrogate pair is tested as one character.
                        index += Character.charCount(codePoint)
                    }
                }
                nameNotBlank = !nameBlank
                if (nameFlags != 0L) {
                    if (!nameBlank) {
                        // Bit 0x100000 marks that the name is usable, so finalizing is re-read
                        // below before the submit state is decided.
                        dirtyFlags = dirtyFlags or 0x100000L
                    } else {
                        dirtyFlags = dirtyFlags or 0x80000L
                    }
                }
                // The count omits the 0x2000 bit, so a finalizing change alone does not reformat
                // it.
                if ((dirtyFlags and 0x4009L) != 0L) {
                    val length = name?.length ?: 0
                    // A name of length 4 formats general_xOfY with 4 and 48, the same limit as the
                    // name field's LengthFilter.
                    nameCount = textNameCount.resources.getString(R.string.general_xOfY, length, 48)
                } else {
                    nameCount = null
                }
            } else {
                nameNotBlank = false
                nameCount = null
                name = null
            }
            val tagsFlags = dirtyFlags and 0x4081L
            if (tagsFlags != 0L) {
                val tagsCount = if (state != null)
                    state.tagsCount
                else
                    0
                val noTags = tagsCount == 0
                if (tagsFlags != 0L) {
                    dirtyFlags = if (noTags) dirtyFlags or 65536L else dirtyFlags or 32768L
                }
                // The hint shows only while there are no tags. With one or more tags it becomes
                // blank.
                tagsHint = if (noTags) editTextTags.resources.getString(R.string.project_edit_tagsHint) else ""
            } else {
                tagsHint = null
            }
            val backTextFlags = dirtyFlags and 0x4005L
            if (backTextFlags != 0L) {
                backText = if (state != null)
                    state.parentName
                else
                    null
                // Selects between the state's parent name and the default back label applied
                // below.
                hasBackText = backText != null
                if (backTextFlags != 0L) {
                    dirtyFlags = if (hasBackText) dirtyFlags or 262144L else dirtyFlags or 131072L
                }
            } else {
                hasBackText = false
                backText = null
            }
            // Each single-property read checks its own bit together with view model and full
            // refresh, and falls back to false when the state is null.
            categoriesInputVisible = if ((dirtyFlags and 0x4021L) != 0L && state != null)
                state.categoriesInputVisible
            else
                false
            noAi = if ((dirtyFlags and 0x5001L) != 0L && state != null)
                state.noAi
            else
                false
            // finalizing drives the progress views, and its inverse drives the tags note and the
            // submit button.
            if ((dirtyFlags and 0x6001L) != 0L) {
                finalizing = if (state != null)
                    state.finalizing
                else
                    false
                notFinalizing = !finalizing
            } else {
                finalizing = false
                notFinalizing = false
            }
            sharePubliclyEnabled = if ((dirtyFlags and 0x4801L) != 0L && state != null)
                state.sharePubliclyEnabled
            else
                false
            // Like the tags hint, the category hint appears only while categoryCount is 0.
            val categoryFlags = dirtyFlags and 0x4011L
            if (categoryFlags != 0L) {
                val categoryCount = if (state != null)
                    state.categoryCount
                else
                    0
                val noCategories = categoryCount == 0
                if (categoryFlags != 0L) {
                    dirtyFlags = if (noCategories) dirtyFlags or 16777216L else dirtyFlags or 8388608L
                }
                categoryHint = if (noCategories) editTextCategory.resources.getString(R.string.project_edit_categoryHint) else ""
            } else {
                categoryHint = null
            }
            // With no state, marginBottom stays 0f, which clears the list's bottom margin.
            if ((dirtyFlags and 0x4201L) != 0L && state != null) {
                marginBottom = state.categoriesMarginBottom
            }
            sharePublicly = if ((dirtyFlags and 0x4401L) != 0L && state != null)
                state.sharePublicly
            else
                false
            val categoriesFlags = dirtyFlags and 0x4041L
            if (categoriesFlags != 0L) {
                categoriesVisible = if (state != null) state.categoriesVisible else false
                if (categoriesFlags != 0L) {
                    dirtyFlags = if (categoriesVisible) dirtyFlags or 4194304L else dirtyFlags or 2097152L
                }
                // The expand arrow sits at 0 degrees while the list is shown and 180 while it is
                // hidden.
                expandRotation = if (categoriesVisible) 0 else 180
            } else {
                expandRotation = 0
                categoriesVisible = false
            }
            if ((dirtyFlags and 0x4101L) != 0L) {
                description = if (state != null)
                    state.description
                else
                    null
                val length = description?.length ?: 0
                // A 1024 limit matching the description field's filter. For example, 10 characters
                // format as 10 and 1024.
                descriptionCount = textDescriptionCount.resources.getString(R.string.general_xOfY, length, 1024)
            } else {
                description = null
                descriptionCount = null
            }
        } else {
            categoriesVisible = false
            sharePublicly = false
            expandRotation = 0
            noAi = false
            sharePubliclyEnabled = false
            nameNotBlank = false
            categoriesInputVisible = false
            hasBackText = false
            notFinalizing = false
            finalizing = false
            marginBottom = 0f
            description = null
            descriptionCount = null
            nameCount = null
            categoryHint = null
            name = null
            tagsHint = null
            backText = null
        }
        val backTextDirty = dirtyFlags and 0x4005L
        if (backTextDirty != 0L) {
            if (!hasBackText) {
                // A null parent name falls back to general_navigationBack as the title bar's back
                // label.
                backText = titleBar.resources.getString(R.string.general_navigationBack)
            }
        } else {
            backText = null
        }
        // With a blank name this step is skipped and the button stays disabled regardless of
        // finalizing.
        if ((dirtyFlags and 0x100000L) != 0L) {
            if (state != null) {
                finalizing = state.finalizing
            }
            notFinalizing = !finalizing
        }
        val submitDirty = dirtyFlags and 0x6009L
        // The button is enabled only when the name is not blank and no finalizing is in progress.
        // For example, "Scan" while finalizing gives false.
        val enabled = if (submitDirty != 0L && nameNotBlank) notFinalizing else false
        if (submitDirty != 0L) {
            submitButton.isEnabled = enabled
        }
        // This wiring runs only on a full refresh, so the listeners and filters are attached once
        // per invalidateAll.
        if ((dirtyFlags and 0x4000L) != 0L) {
            submitButton.setOnClickListener(mShareClickListener)
            // The filters cap typed input at the same limits shown by the two count labels.
            editTextDescription.filters = arrayOf(InputFilter.LengthFilter(1024))
            // Typing writes back into the view model. The setText calls below are what push state
            // values into the fields.
            editTextDescription.doAfterTextChanged { mViewModel?.description = it.toString() }
            editTextName.filters = arrayOf(InputFilter.LengthFilter(48))
            editTextName.doAfterTextChanged { mViewModel?.name = it.toString() }
            buttonExpand.setOnClickListener(mExpandClickListener)
            switchPublic.setOnCheckedChangeListener(mPublicChangeListener)
            switchNoAi.setOnCheckedChangeListener(mNoAiChangeListener)
        }
        if ((dirtyFlags and 0x4011L) != 0L)
            editTextCategory.setHint(categoryHint)
        if ((dirtyFlags and 0x4021L) != 0L)
            c1_2.e(editTextCategory, categoriesInputVisible)
        if ((dirtyFlags and 0x4101L) != 0L) {
            TextViewBindingAdapter.setText(editTextDescription, description)
            TextViewBindingAdapter.setText(textDescriptionCount, descriptionCount)
        }
        if ((dirtyFlags and 0x4009L) != 0L) {
            TextViewBindingAdapter.setText(editTextName, name)
            TextViewBindingAdapter.setText(textNameCount, nameCount)
        }
        if ((dirtyFlags and 0x4081L) != 0L)
            editTextTags.setHint(tagsHint)
        if ((dirtyFlags and 0x4041L) != 0L) {
            // Rotation is applied only from API 11, the level View.setRotation requires.
            if (ViewDataBinding.SDK_INT >= 11)
                buttonExpand.rotation = expandRotation.toFloat()
            c1_2.e(recyclerView, categoriesVisible)
        }
        if ((dirtyFlags and 0x6001L) != 0L) {
            c1_2.e(progressBar, finalizing)
            c1_2.e(textTagsNote, notFinalizing)
            c1_2.e(textProgress, finalizing)
        }
        if ((dirtyFlags and 0x4201L) != 0L) {
            val view = recyclerView
            val layoutParams = view.layoutParams
            val params = if (layoutParams is ViewGroup.MarginLayoutParams)
                layoutParams
            else
                null
            if (params != null) {
                val marginStart = params.marginStart
                val topMargin = params.topMargin
                val marginEnd = params.marginEnd
                // Start, top and end margins are written back unchanged; only the bottom margin
                // takes the state value, truncated, so 12.7f becomes 12.
                params.marginStart = marginStart
                params.topMargin = topMargin
                params.marginEnd = marginEnd
                params.bottomMargin = marginBottom.toInt()
            }
            // During a layout pass the request is posted to the view as a ViewAction instead of
            // calling requestLayout inside that pass.
            if (view.isInLayout) {
                view.post(ViewAction(view, 0))
            } else
                view.requestLayout()
        }
        // sharePublicly sets the checked state and sharePubliclyEnabled sets whether the switch
        // can be toggled. They are separate bits, so either can refresh alone.
        if ((dirtyFlags and 0x4401L) != 0L)
            CompoundButtonBindingAdapter.setChecked(switchPublic, sharePublicly)
        if ((dirtyFlags and 0x4801L) != 0L)
            switchPublic.isEnabled = sharePubliclyEnabled
        if ((dirtyFlags and 0x5001L) != 0L)
            CompoundButtonBindingAdapter.setChecked(switchNoAi, noAi)
        // Shares the 0x4005 test with the back-text computation above, so the label is written
        // only when it was recomputed.
        if (backTextDirty != 0L)
            titleBar.backText = backText
    }

    /**
     * Holds the slot numbers for views found by id rather than by binding tag.
     */
    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Slots 16, 19 and 21 are the ones the constructor casts to ScrollView and Flow. The
            // other ids listed here are mapped but not kept as fields.
            sViewsWithIds.put(R.id.scrollView, 16)
            sViewsWithIds.put(R.id.textView_name, 17)
            sViewsWithIds.put(R.id.textView_category, 18)
            sViewsWithIds.put(R.id.flow_category, 19)
            sViewsWithIds.put(R.id.textView_tags, 20)
            sViewsWithIds.put(R.id.flow_tags, 21)
            sViewsWithIds.put(R.id.textView_desc, 22)
            sViewsWithIds.put(R.id.textView_makePublic, 23)
            sViewsWithIds.put(R.id.textView_noAi, 24)
            sViewsWithIds.put(R.id.textView_noAiDesc, 25)
            sViewsWithIds.put(R.id.barrier_bottom, 26)
        }
    }
}
