/*
 * Binds a project screen's tip cover to a ProjectDetailViewModel, a nullable visibility flag and
 * an activity. The view model is observed in slot 0. onFieldChange maps each of its property ids
 * to one dirty bit, the setters set bits 0x1, 0x2 and 0x4, and invalidateAll sets 0x2000 for a
 * full rebind. executeBindings copies and clears the flags, reads each view-model value only when
 * that value's bit, 0x1 or 0x2000 is set, and writes texts, visibility, progress, the animation
 * and the current tip into the views. Clicks reach onClick with ids 1 to 4, which run the view
 * model's button actions or the activity's help handler.
 */
package app.scan.ui

import android.util.SparseIntArray
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.databinding.ViewDataBinding
import com.airbnb.lottie.LottieAnimationView
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.ar.core.g0_2
import app.project.ui.ProjectDetailViewModel

/**
 * The views are passed in the parameter order the base class expects, taken from the array that
 * mapBindings fills from the root. Slots 0 and 9 are kept as fields of this class instead.
 */
class ProjectTipsBinding private constructor(
    bindings: Array<Any?>,
    root: View,
) : ProjectDetailBinding(
    null,
    root,
    bindings[7] as Button,                     // 7
    bindings[8] as Button,                     // 8
    bindings[5] as ProgressBar,                // 5
    bindings[1] as LottieAnimationView,        // 1
    bindings[4] as TextView,                   // 4
    bindings[3] as TextView,                   // 3
    bindings[6] as TextView,                   // 6
    bindings[2] as TextView,                   // 2
    bindings[12] as TextView,                  // 12
    bindings[10] as ImageView,                 // 10
    bindings[11] as TextView,                  // 11
),
    g0_2.Listener {

    val rootLayout: ConstraintLayout = bindings[0] as ConstraintLayout
    val contentGroup: Group = bindings[9] as Group
    /**
     * Each listener is built with this binding and the id that onClick switches on. Listener 1
     * goes to backButton, 2 to exportButton, 3 to footerText and 4 to statusText.
     */
    val sentinelAccessListener1: g0_2 = g0_2(this, 1)
    val sentinelAccessListener2: g0_2 = g0_2(this, 2)
    val sentinelAccessListener3: g0_2 = g0_2(this, 3)
    val sentinelAccessListener4: g0_2 = g0_2(this, 4)

    /**
     * Starting at -1 marks everything dirty until init calls invalidateAll.
     */
    var dirtyFlags: Long = -1L

    /**
     * The array has 14 slots. sViewsWithIds adds the view found by id at slot 13, and the
     * constructor reads slots 0 to 12.
     */
    constructor(root: View) : this(
        ViewDataBinding.mapBindings(
            root,
            14,
            null,
            sViewsWithIds
        ),
        root
    )

    init {
        backButton.tag = null
        exportButton.tag = null
        rootLayout.tag = null
        contentGroup.tag = null
        progressBar.tag = null
        animationView.tag = null
        nameText.tag = null
        dateText.tag = null
        sizeText.tag = null
        countText.tag = null
        statusText.tag = null
        iconView.tag = null
        footerText.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // 8192 is 0x2000. Every mask in executeBindings includes this bit, and the click
            // listeners and progress-bar clipping are applied only when it is set.
            dirtyFlags = 8192L
        }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        // Only the view model in slot 0 is observed. Field id 0 sets bit 0x1, which is in every
        // view-model mask, so all of its views refresh.
        if (localFieldId == 0) {
            val v = obj as ProjectDetailViewModel?
            when (fieldId) {
                0 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x1L
                    }
                    return true
                }

                // Each id marks one bit that feeds one mask in executeBindings. For example, 85
                // sets 0x8, which the animation mask 0x2009 picks up, and 91 sets 0x20, which the
                // subtitle mask 0x2021 picks up.
                85 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x8L
                    }
                    return true
                }

                88 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x10L
                    }
                    return true
                }

                91 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x20L
                    }
                    return true
                }

                90 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x40L
                    }
                    return true
                }

                89 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x80L
                    }
                    return true
                }

                87 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x100L
                    }
                    return true
                }

                86 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x200L
                    }
                    return true
                }

                83 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x400L
                    }
                    return true
                }

                84 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x800L
                    }
                    return true
                }

                208 -> {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x1000L
                    }
                    return true
                }
            }
        }
        // Ids that are not listed and other slots return false, so they request no rebind.
        return false
    }

    /** Shows or hides the cover (dirty bit 2, property 223). */
    fun setVisible(visible: Boolean?) {
        // Bit 2 appears only in mask 0x2002, so this setter changes nothing but the root layout's
        // visibility.
        this.isVisible = visible
        synchronized(this) {
            dirtyFlags = dirtyFlags or 2L
        }
        notifyPropertyChanged(223)
        requestRebind()
    }

    /** The cover re-registers on a new view model in slot 0 and is marked dirty with bit 1. */
    fun setViewModel(viewModel: ProjectDetailViewModel?) {
        updateRegistration(0, viewModel)
        this.viewModel = viewModel
        synchronized(this) {
            // Bit 1 is in every view-model mask, so a new model refreshes all of the views it
            // drives.
            dirtyFlags = dirtyFlags or 1L
        }
        notifyPropertyChanged(196)
        requestRebind()
    }

    override fun setActivity(activity: ProjectDetailActivity?) {
        this.activity = activity
        synchronized(this) {
            // No mask in executeBindings tests bit 0x4. The activity is read only when a click
            // arrives in onClick.
            dirtyFlags = dirtyFlags or 0x4L
        }
        notifyPropertyChanged(68)
        requestRebind()
    }

    override fun onClick(view: View, callbackId: Int) {
        when (callbackId) {
            1 -> {
                val viewModel = viewModel
                // Nothing runs if the model is null, the pair is null, or its second element is
                // not a no-argument function.
                if (viewModel != null) {
                    (viewModel.infoButton?.second as? () -> Unit)?.invoke()
                }
            }

            2 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    (viewModel.infoButton2?.second as? () -> Unit)?.invoke()
                }
            }

            // Both footerText and statusText route to the same help handler.
            3, 4 -> activity?.onHelpClicked()
        }
    }

    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        val obj = viewModel
        val obj2 = isVisible

        var bias = 0f
        var contentVisible = false
        var tip = 0
        var textIndex = 0
        var nextTextIndex = 0
        var animationRes = 0
        var animationVisible = false
        var progress = 0
        var progressVisible = false
        var progressIndeterminate = false
        var infoTitle: String? = null
        var infoSubtitle: String? = null
        var infoStep: String? = null
        var infoNote: String? = null
        var infoTitleVisible = false
        var infoSubtitleVisible = false
        var infoStepVisible = false
        var infoNoteVisible = false
        var infoButton: Pair<String, () -> Unit>? = null
        var infoButton2: Pair<String, () -> Unit>? = null
        var infoButtonVisible = false
        var infoButton2Visible = false

        // Bit 0x2000 requests a full rebind; the lower bits track single view-model fields.
        if ((dirtyFlags and 0x3ff9L) != 0L) {
            // A missing model or value gives 0, which keeps the bar visible. Negative values hide
            // it and are clamped to 0. For example, with max 100, a value of 100 makes the bar
            // indeterminate and -5 hides it with progress 0.
            if ((dirtyFlags and 0x2101L) != 0L) {
                val value = obj?.infoProgress ?: 0
                progressVisible = value >= 0
                progressIndeterminate = value == progressBar.max
                progress = Math.max(value, 0)
            }
            val tipVisibleFlags = dirtyFlags and 0x2041L
            if (tipVisibleFlags != 0L) {
                contentVisible = obj?.infoTip ?: false
                if (tipVisibleFlags != 0L) {
                    dirtyFlags = dirtyFlags or if (contentVisible) 131072L else 65536L
                }
                // This bias is later applied to dateText's vertical bias, so showing the tip
                // content moves dateText from 0.3 to 0.6.
                bias = if (contentVisible) 0.6f else 0.3f
            }
            if ((dirtyFlags and 0x3001L) != 0L) {
                tip = obj?.tip ?: 0
                // The tips_texts array is indexed in pairs. For example, tip 3 gives index 6 for
                // footerText and index 7 for statusText, while iconView gets index 3 in
                // tips_images.
                textIndex = tip * 2
                nextTextIndex = textIndex + 1
            }
            val infoButtonFlags = dirtyFlags and 0x2401L
            if (infoButtonFlags != 0L) {
                @Suppress("UNCHECKED_CAST")
                infoButton = obj?.infoButton as Pair<String, () -> Unit>?
                infoButtonVisible = infoButton != null
                if (infoButtonFlags != 0L) {
                    dirtyFlags = dirtyFlags or if (infoButtonVisible) 0x8000L else 0x4000L
                }
            }
            if ((dirtyFlags and 0x2009L) != 0L) {
                animationRes = obj?.infoImage ?: 0
                // Resource 0 means no animation. The view is then hidden and its animation
                // cleared.
                animationVisible = animationRes != 0
            }
            if ((dirtyFlags and 0x2081L) != 0L) {
                infoNote = obj?.infoNote
                infoNoteVisible = infoNote != null
            }
            if ((dirtyFlags and 0x2021L) != 0L) {
                infoSubtitle = obj?.infoSubtitle
                infoSubtitleVisible = infoSubtitle != null
            }
            if ((dirtyFlags and 0x2201L) != 0L) {
                infoTitle = obj?.infoTitle
                infoTitleVisible = infoTitle != null
            }
            if ((dirtyFlags and 0x2011L) != 0L) {
                infoStep = obj?.infoStep
                infoStepVisible = infoStep != null
            }
            val infoButton2Flags = dirtyFlags and 0x2801L
            if (infoButton2Flags != 0L) {
                @Suppress("UNCHECKED_CAST")
                infoButton2 = obj?.infoButton2 as Pair<String, () -> Unit>?
                infoButton2Visible = infoButton2 != null
                if (infoButton2Flags != 0L) {
                    dirtyFlags = dirtyFlags or if (infoButton2Visible) 0x80000L else 0x40000L
                }
            }
        }

        val visibilityFlags = dirtyFlags and 0x2002L
        // safeUnbox turns a null isVisible into false, which hides the root layout.
        val rootVisible = if (visibilityFlags != 0L) ViewDataBinding.safeUnbox(obj2) else false
        val tipFlags = dirtyFlags and 0x3001L
        var tipImages = 0
        var tipTexts = 0
        if (tipFlags != 0L) {
            tipImages = R.array.tips_images
            tipTexts = R.array.tips_texts
        }
        // A label is taken only when its button is visible. The checks that follow also drop it
        // when the button's mask did not fire.
        var str4: String? = if ((dirtyFlags and 0x8000L) != 0L && infoButton != null) infoButton.first else null
        var str5: String? = if ((dirtyFlags and 0x80000L) != 0L && infoButton2 != null) infoButton2.first else null
        val infoButtonBindFlags = dirtyFlags and 0x2401L
        if (infoButtonBindFlags == 0L || !infoButtonVisible) {
            str4 = null
        }
        val infoButton2BindFlags = dirtyFlags and 0x2801L
        if (infoButton2BindFlags == 0L || !infoButton2Visible) {
            str5 = null
        }
        if (infoButtonBindFlags != 0L) {
            TextViewBindingAdapter.setText(backButton, str4)
            c1_2.e(backButton, infoButtonVisible)
        }
        // These calls do not depend on any data, so they run only on a full rebind.
        if ((dirtyFlags and 0x2000L) != 0L) {
            backButton.setOnClickListener(sentinelAccessListener1)
            exportButton.setOnClickListener(sentinelAccessListener2)
            progressBar.setClipToOutline(true)
            statusText.setOnClickListener(sentinelAccessListener4)
            footerText.setOnClickListener(sentinelAccessListener3)
        }
        if (infoButton2BindFlags != 0L) {
            TextViewBindingAdapter.setText(exportButton, str5)
            c1_2.e(exportButton, infoButton2Visible)
        }
        if (visibilityFlags != 0L) {
            c1_2.e(rootLayout, rootVisible)
        }
        if ((dirtyFlags and 0x2041L) != 0L) {
            c1_2.e(contentGroup, contentVisible)
            // The bias is changed only when dateText sits in a ConstraintLayout. Other layout
            // params are left untouched.
            val params = dateText.layoutParams as? ConstraintLayout.LayoutParams
            if (params != null) {
                params.verticalBias = bias
            }
        }
        if ((dirtyFlags and 0x2101L) != 0L) {
            progressBar.isIndeterminate = progressIndeterminate
            c1_2.e(progressBar, progressVisible)
            c1_2.a(progressBar, progress, 1000L)
        }
        if ((dirtyFlags and 0x2009L) != 0L) {
            val lottie = animationView
            if (animationRes == 0) {
                // Casting null to Animation selects the View.setAnimation(Animation) overload
                // instead of Lottie's resource or asset overloads.
                lottie.setAnimation(null as Animation?)
            } else {
                lottie.setAnimation(animationRes)
            }
            c1_2.e(animationView, animationVisible)
        }
        if ((dirtyFlags and 0x2081L) != 0L) {
            TextViewBindingAdapter.setText(nameText, infoNote)
            c1_2.e(nameText, infoNoteVisible)
        }
        if ((dirtyFlags and 0x2021L) != 0L) {
            TextViewBindingAdapter.setText(dateText, infoSubtitle)
            c1_2.e(dateText, infoSubtitleVisible)
        }
        if ((dirtyFlags and 0x2201L) != 0L) {
            TextViewBindingAdapter.setText(sizeText, infoTitle)
            c1_2.e(sizeText, infoTitleVisible)
        }
        if ((dirtyFlags and 0x2011L) != 0L) {
            TextViewBindingAdapter.setText(countText, infoStep)
            c1_2.e(countText, infoStepVisible)
        }
        // All three views take their content from the same tip, so they change together whenever
        // bit 0x1000, 0x1 or 0x2000 is set.
        if (tipFlags != 0L) {
            c1_2.k(statusText, tipTexts, nextTextIndex)
            c1_2.c(iconView, tipImages, tip)
            c1_2.k(footerText, tipTexts, textIndex)
        }
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Only this id is registered, at slot 13, which is beyond the slots that the
            // constructor casts.
            sViewsWithIds.put(R.id.textView_tipTitle, 13)
        }
    }

}
