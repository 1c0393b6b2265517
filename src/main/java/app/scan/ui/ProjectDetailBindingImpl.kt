/*
 * Binds the project detail screen's views to a ProjectDetailViewModel and a ProjectDetailActivity
 * by tracking changes in a Long bit set of dirty flags. Setters and onFieldChange OR bits into
 * dirtyFlags and request a rebind. executeBindings then snapshots and clears the flags under a
 * lock, reads only the inputs whose bits are set, and adds higher branch bits so that one computed
 * value selects how the next is computed. It finishes by writing the views and the eight included
 * bindings. invalidateAll sets the one bit that every group tests, which forces a full pass and
 * the one-time listener and text setup, while clicks return through the g0_2 listeners into
 * onClick.
 */
package app.scan.ui

import androidx.databinding.ViewDataBinding
import app.scene.BoundingBoxSettings
import app.ui2.SelectionMode
import com.google.ar.core.g0_2
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectRating
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.evrivel.realityscan.view.SelectionView
import com.evrivel.realityscan.view.SnackbarView
import com.evrivel.realityscan.util.TitleBar
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import android.animation.LayoutTransition
import android.content.Intent
import android.content.res.Resources
import android.opengl.GLSurfaceView
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import app.onboarding.getAnalytics
import app.project.ui.ProjectDetailViewModel
import app.project.ui.ProjectDetailState.Page as ProjectPage
import app.project.ui.ProjectDetailState.Page.Ready as ProjectPageCrop
import app.project.ui.ProjectDetailState.Page.Empty as ProjectPageNone

/**
 * The private constructor takes the view array that mapBindings fills. It casts slots 1 and 4 to 8
 * and 10 to 17 for the base class and keeps slots 0, 2, 3, 7, 9 and 14 as its own fields. Slots 9
 * to 16 are the included layouts registered in sIncludes, and slot 17 is the layer that
 * sViewsWithIds maps from R.id.layer_message.
 */
class ProjectDetailBindingImpl private constructor(
    view: View,
    os: Array<Any?>
) : ViewerActivityBinding(
    null,
    view,
    os[6] as ImageButton,
    os[17] as Layer,
    os[16] as ProjectDetailBinding,
    os[11] as CollapsiblePanelBinding,
    os[12] as ShapeSelectorBinding,
    os[10] as ProjectDetailActionsBinding,
    os[13] as PanelBaseBinding,
    os[15] as ProjectRatingBinding,
    os[5] as SelectionView,
    os[8] as SnackbarView,
    os[4] as GLSurfaceView,
    os[1] as TitleBar
),
    g0_2.Listener {
    /**
     * Created on the first pass that has the activity bit 0x100 or the full-pass bit set and a
     * non-null activity. It is reused on later passes, and only its activity is replaced before it
     * goes to gizmoArrows.
     */
    var activityHolder: FlagsCallback? = null
    /**
     * Starts with every bit set. The init block's invalidateAll then replaces this with the single
     * full-pass bit 0x1000000.
     */
    var dirtyFlags: Long = -1L
    val constraintRoot: ConstraintLayout
    val progressOverlay: LoadingOverlayBinding
    val gizmoArrows: DialogBinding
    val helpButton: ImageButton
    val settingsButton: ImageButton
    val polyCountText: TextView
    /**
     * The three listeners carry the source ids 2, 1 and 3 that onClick switches on. They are
     * attached only in the full-pass block of executeBindings.
     */
    val settingsClickListener: g0_2
    val helpClickListener: g0_2
    val backClickListener: g0_2
    /**
     * 18 must match ViewDataBinding.IncludedLayouts(18) and cover the highest index used, 17.
     */
    constructor(view: View): this(view, ViewDataBinding.mapBindings(view, 18, sIncludes, sViewsWithIds))

    /**
     * The order matters: the base-class children are marked as contained and the own fields are
     * assigned first. Only after that is the root tag set and invalidateAll called, so the first
     * rebind sees every binding it writes to.
     */
    init {
        backButton.setTag(null)
        setContainedBinding(detailBinding)
        setContainedBinding(panelBinding)
        setContainedBinding(shapeBinding)
        setContainedBinding(toolbarBinding)
        setContainedBinding(dialogBinding)
        setContainedBinding(listBinding)
        this.constraintRoot = os[0] as ConstraintLayout
        this.constraintRoot.setTag(null)
        this.progressOverlay = os[9] as LoadingOverlayBinding
        // progressOverlay and gizmoArrows come from this class's own slots, so they are marked as
        // contained here rather than in the base class.
        setContainedBinding(this.progressOverlay)
        this.gizmoArrows = os[14] as DialogBinding
        setContainedBinding(this.gizmoArrows)
        this.helpButton = os[2] as ImageButton
        this.helpButton.setTag(null)
        this.settingsButton = os[3] as ImageButton
        this.settingsButton.setTag(null)
        this.polyCountText = os[7] as TextView
        this.polyCountText.setTag(null)
        selectionView.setTag(null)
        snackbarView.setTag(null)
        glSurfaceView.setTag(null)
        titleBar.setTag(null)
        setRootTag(view)
        // The ids passed here must match the branches in onClick: 1 for help, 2 for settings and 3
        // for the back button.
        this.settingsClickListener = g0_2(this, 2)
        this.helpClickListener = g0_2(this, 1)
        this.backClickListener = g0_2(this, 3)
        invalidateAll()
    }

    /** The view model is observed in slot 3 (onFieldChange), so its changes rebind the screen. */
    override fun setViewModel(viewModel: ProjectDetailViewModel?) {
        updateRegistration(3, viewModel)
        this.viewModel = viewModel
        // Bit 0x8 lies in every view-model group mask, such as 0x1080008 and 0x1004008. A new view
        // model therefore recomputes every value read from it on the next pass.
        synchronized(this) { dirtyFlags = dirtyFlags or 0x8L }
        notifyPropertyChanged(196)
        requestRebind()
    }

    override fun setActivity(activity: ProjectDetailActivity?) {
        this.activity = activity
        // Bit 0x100 is tested only by the 0x1000100 mask. It reaches the FlagsCallback and pushes
        // the activity into the five included bindings that take it.
        synchronized(this) { dirtyFlags = dirtyFlags or 0x100L }
        notifyPropertyChanged(5)
        requestRebind()
    }

    /**
     * The listeners hand back the id they were built with. A null activity makes the help and
     * settings branches return without doing anything.
     */
    override fun onClick(view: View, sourceId: Int) {
        when (sourceId) {
            1 -> {
                val activity = this.activity ?: return
                // The help target depends on the activity state. In the crop view, help extra 3 is
                // sent with a Crop analytics event. In the mesh tools view, tips extra 3 is sent
                // with no event. Otherwise, help extra 1 is sent with a ProjectDetail event.
                if (activity.state.showBoundingBox) {
                    // The help screen is named by class name: it is not in the build yet.
                    val intent = Intent().setClassName(activity, "com.evrivel.realityscan.HelpActivity")
                    val helpExtra = 3
                    activity.startActivity(intent.putExtra("HelpActivity.extra_help", helpExtra))
                    // The analytics flag is true only when the local project exists and its
                    // creator is ProMode. A null localProject gives false.
                    activity.getAnalytics().submitEvent(
                        AEvent.ContextualHelpLaunch(activity.localProject?.creator == ProjectCreator.ProMode, ScreenName.Crop)
                    )
                } else if (activity.state.meshTools) {
                    val intent2 = Intent().setClassName(activity, "com.evrivel.realityscan.scan.TipsActivity")
                    // Tips types: Ar 1, CameraControls 2, MeshTools 3.
                    val tipsExtra = 3
                    activity.startActivity(intent2.putExtra("TipsActivity.extra_tips", tipsExtra))
                } else {
                    val intent3 = Intent().setClassName(activity, "com.evrivel.realityscan.HelpActivity")
                    val helpExtra2 = 1
                    activity.startActivity(intent3.putExtra("HelpActivity.extra_help", helpExtra2))
                    activity.getAnalytics().submitEvent(
                        AEvent.ContextualHelpLaunch(activity.localProject?.creator == ProjectCreator.ProMode, ScreenName.ProjectDetail)
                    )
                }
            }
            2 -> {
                val activity = this.activity ?: return
                // The settings screen receives the current title bar text as the parent name. The
                // parent id is 6 while the bounding box is shown and 4 otherwise.
                val intent = Intent().setClassName(activity, "com.evrivel.realityscan.SettingsActivity")
                    .putExtra("SettingsActivity.parent_name", activity.binding.titleBar.text)
                activity.startActivity(
                    intent.putExtra("SettingsActivity.parent_id", if (activity.state.showBoundingBox) 6 else 4)
                )
            }
            3 -> {
                // The back button's listener is routed to onShowModelMenu with the clicked view,
                // and nothing happens when no activity is set.
                this.activity?.onShowModelMenu(view)
            }
        }
    }

    /**
     * All reads happen before any writes, so each view receives values computed from a single
     * snapshot of the flags.
     */
    override fun executeBindings() {
        var fileUri: Long
        // The flags are copied and cleared under the same lock the setters use. A change that
        // arrives during this pass therefore sets fresh bits and is handled by the next rebind
        // rather than being lost.
        synchronized(this) {
            fileUri = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        val projectDetailActivity: ProjectDetailActivity? = this.activity
        val projectDetailViewModel = this.viewModel
        var activityCallback: FlagsCallback? = null
        // Bit 0x1000100 means either the full-pass bit or the activity bit. With a null activity,
        // activityCallback stays null and gizmoArrows is given null.
        if ((fileUri and 0x1000100L) != 0L && projectDetailActivity != null) {
            var flagsCallback = activityHolder
            if (flagsCallback == null) {
                flagsCallback = FlagsCallback(0)
                activityHolder = flagsCallback
            }
            flagsCallback.activity = projectDetailActivity
            activityCallback = flagsCallback
        }
        // A value of 0 is never applied, because setAnimationRes runs only under the same
        // 0x1000000 test.
        val s_loadingModel: Int = if ((fileUri and 0x1000000L) != 0L) R.raw.loading_model else 0

        // These locals keep their defaults when their group is not dirty. statusVisible starts
        // true and is switched off later unless a message can be shown.
        var ratingVisible = false
        var showBoundingBox = false
        var operationIdle = false
        var statusVisible = true
        var pageNotNone = false
        var showGizmoArrows = false
        var isPageCrop = false
        var boundingBoxSettings: BoundingBoxSettings? = null
        var page: ProjectPage? = null
        var modelCropping = false
        var rating: ProjectRating? = null
        var polyCountLabel: String? = null
        var shapeSelected = false
        var modelPolygonCount: Int? = null
        var statusMessage: String? = null
        var selectionMode: SelectionMode? = null
        var selectionVisible = false
        // Lower bits mark changed inputs; the higher bits are set below to pick the branch each value takes.
        if ((fileUri and 0x1fffe48L) != 0L) {
            if ((fileUri and 0x1080008L) != 0L) {
                // A null view model gives a null count, which is still formatted into the label.
                // Whether the label is shown is decided separately, through polyCountShown.
                modelPolygonCount = projectDetailViewModel?.modelPolygonCount
                polyCountLabel = polyCountText.resources.getString(R.string.projectDetail_polyCount, modelPolygonCount)
            }
            if ((fileUri and 0x1004008L) != 0L) {
                // A null view model counts as panel 0. Panel 0 shows the rating list, panel 1
                // marks the shape selector as selected, and panel 2 shows the selection view, so
                // only one of the three is true at a time.
                val activePanel = projectDetailViewModel?.activePanel ?: 0
                ratingVisible = activePanel == 0
                selectionVisible = activePanel == 2
                shapeSelected = activePanel == 1
            }
            if ((fileUri and 0x1000e08L) != 0L) {
                showBoundingBox = projectDetailViewModel?.showBoundingBox ?: false
                if ((fileUri and 0x1000608L) != 0L) {
                    // showBoundingBox picks the branch for back text: 0x4000000 when true,
                    // 0x2000000 when false. A false value makes the 0x80002000000 test read
                    // meshTools later on.
                    fileUri = if (showBoundingBox) fileUri or 0x4000000L else fileUri or 0x2000000L
                }
                if ((fileUri and 0x1000e08L) != 0L) {
                    // The title branch bits follow the same rule. False sets 0x80000000000, which
                    // leads to reading meshTools and choosing between the mesh tools title and the
                    // project name.
                    fileUri = if (showBoundingBox) fileUri or 0x100000000000L else fileUri or 0x80000000000L
                }
            }
            // panelBinding.setExpanded receives this value, so the panel is expanded only while no
            // model operation is running.
            operationIdle = if ((fileUri and 0x1100008L) != 0L) !(projectDetailViewModel?.modelOperationRunning ?: false) else false
            if ((fileUri and 0x1800008L) != 0L && projectDetailViewModel != null) {
                statusMessage = projectDetailViewModel.statusMessage
            }
            if ((fileUri and 0x1400008L) != 0L && projectDetailViewModel != null) {
                rating = projectDetailViewModel.rating
            }
            // The mask includes the field bits 0x10000, 0x20000 and 0x40000, so any one of those
            // changes rereads modelCropping and the overlay texts.
            val croppingFlags = fileUri and 0x1070008L
            if (croppingFlags != 0L) {
                modelCropping = projectDetailViewModel?.modelCropping ?: false
                if (croppingFlags != 0L) {
                    // When cropping is false, bits 0x8200000000000 are set, and both lie in the
                    // 0x108240000000000 mask. Only then is meshToolsWorking read, which gives
                    // cropping texts priority over the mesh tools texts.
                    fileUri = if (modelCropping) fileUri or 0x10400000000000L else fileUri or 0x8200000000000L
                }
            }
            if ((fileUri and 0x1002008L) != 0L && projectDetailViewModel != null) {
                selectionMode = projectDetailViewModel.meshToolActive
            }
            if ((fileUri and 0x1889208L) != 0L) {
                page = projectDetailViewModel?.page
                val pageFlags = fileUri and 0x1001008L
                if (pageFlags != 0L) {
                    // Sets 0x10000000000 when the page is not Empty. That bit is what lets
                    // coverVisible be true at the declaration below.
                    pageNotNone = page != ProjectPageNone
                    if (pageFlags != 0L) {
                        fileUri = if (pageNotNone) fileUri or 0x10000000000L else fileUri or 0x8000000000L
                    }
                }
                isPageCrop = page == ProjectPageCrop
                if ((fileUri and 0x1889208L) != 0L) {
                    // A Ready page sets 0x40000000000. The next block then reads showBoundingBox
                    // and makes the model info visible only when the crop view is off.
                    fileUri = if (isPageCrop) fileUri or 0x40000000000L else fileUri or 0x20000000000L
                }
                if ((fileUri and 0x1009008L) != 0L) {
                    // A Ready page sets 0x100000000000000, which reads whether the progress
                    // overlay should show. On any other page, showProgressOverlay stays false.
                    fileUri = if (isPageCrop) fileUri or 0x100000000000000L else fileUri or 0x80000000000000L
                }
            }
            if ((fileUri and 0x1200008L) != 0L && projectDetailViewModel != null) {
                showGizmoArrows = projectDetailViewModel.showGizmoArrows
            }
            if ((fileUri and 0x1000048L) != 0L) {
                boundingBoxSettings = projectDetailViewModel?.boundingBoxState
                // Registering slot 6 makes a change to the settings object call onFieldChange with
                // slot 6. That sets bit 0x40, so this group runs again and passes the new settings
                // to the panel and shape bindings.
                updateRegistration(6, boundingBoxSettings)
            }
        }
        // The cover shows only for a page that is neither Empty nor Ready, and the check below
        // clears it again whenever the page group is not dirty.
        var coverVisible = (fileUri and 0x10000000000L) != 0L && page != ProjectPageCrop
        var modelInfoVisible = false
        var meshToolsWorking = false
        var showProgress = false
        if ((fileUri and 0x108240000000000L) != 0L) {
            if ((fileUri and 0x40000000000L) != 0L) {
                if (projectDetailViewModel != null) {
                    // This rereads showBoundingBox because the earlier read happens only when its
                    // own group is dirty. A page change alone still needs the value.
                    showBoundingBox = projectDetailViewModel.showBoundingBox
                }
                if ((fileUri and 0x1000608L) != 0L) {
                    fileUri = if (showBoundingBox) fileUri or 0x4000000L else fileUri or 0x2000000L
                }
                if ((fileUri and 0x1000e08L) != 0L) {
                    fileUri = if (showBoundingBox) fileUri or 0x100000000000L else fileUri or 0x80000000000L
                }
                modelInfoVisible = !showBoundingBox
            }
            if ((fileUri and 0x8200000000000L) != 0L) {
                meshToolsWorking = projectDetailViewModel?.meshToolsWorking ?: false
                if ((fileUri and 0x200000000000L) != 0L) {
                    // When meshToolsWorking is false, 0x8000000 and 0x2000000000000 are set, which
                    // leads to reading modelExporting. The exporting or loading texts are used
                    // only when mesh tools are idle.
                    fileUri = if (meshToolsWorking) fileUri or 0x10000000L else fileUri or 0x8000000L
                }
                if ((fileUri and 0x8000000000000L) != 0L) {
                    fileUri = if (meshToolsWorking) fileUri or 0x4000000000000L else fileUri or 0x2000000000000L
                }
            }
            if ((fileUri and 0x100000000000000L) != 0L && projectDetailViewModel != null) {
                showProgress = projectDetailViewModel.modelOperationProgressVisible
            }
        }
        if ((fileUri and 0x1001008L) == 0L || !pageNotNone) {
            coverVisible = false
        }
        val infoFlags = fileUri and 0x1889208L
        if (infoFlags != 0L) {
            // Model info is visible only on the Ready page with the crop view off. For example,
            // Ready with showBoundingBox false sets 0x4000000000 and checks whether progress is
            // showing.
            if (!isPageCrop) {
                modelInfoVisible = false
            }
            if (infoFlags != 0L) {
                fileUri = if (modelInfoVisible) fileUri or 0x4000000000L else fileUri or 0x2000000000L
            }
        } else {
            modelInfoVisible = false
        }
        val showProgressOverlay = if ((fileUri and 0x1009008L) != 0L && isPageCrop) showProgress else false
        var meshTools = false
        var modelInfoReady = false
        var progressTitle: String? = null
        var progressDesc: String? = null
        // This block fills meshTools, the model-ready flag and the exporting or loading texts.
        // Each part runs only when an earlier branch bit chose it.
        if ((fileUri and 0x208400a000000L) != 0L) {
            if ((fileUri and 0x80002000000L) != 0L) {
                meshTools = projectDetailViewModel?.meshTools ?: false
                if ((fileUri and 0x80000000000L) != 0L) {
                    fileUri = if (meshTools) fileUri or 0x1000000000000L else fileUri or 0x800000000000L
                }
            }
            if ((fileUri and 0x4000000000L) != 0L) {
                if (projectDetailViewModel != null) {
                    showProgress = projectDetailViewModel.modelOperationProgressVisible
                }
                // The model counts as ready while no progress overlay is visible. This gates the
                // polygon count and the status snackbar.
                modelInfoReady = !showProgress
            }
            if ((fileUri and 0x2000008000000L) != 0L) {
                val modelExporting = projectDetailViewModel?.modelExporting ?: false
                if ((fileUri and 0x8000000L) != 0L) {
                    fileUri = if (modelExporting) fileUri or 17179869184L else fileUri or 8589934592L
                }
                if ((fileUri and 0x2000000000000L) != 0L) {
                    fileUri = if (modelExporting) fileUri or 68719476736L else fileUri or 34359738368L
                }
                if ((fileUri and 0x8000000L) != 0L) {
                    // Exporting selects the exporting description and otherwise the loading
                    // description. A mesh tools or cropping text set below overrides it.
                    progressDesc = if (modelExporting) {
                        root.resources.getString(R.string.projectDetail_exporting_desc)
                    } else {
                        root.resources.getString(R.string.projectDetail_loading_desc)
                    }
                }
                if ((fileUri and 0x2000000000000L) != 0L) {
                    progressTitle = if (modelExporting) {
                        root.resources.getString(R.string.projectDetail_exporting_title)
                    } else {
                        root.resources.getString(R.string.projectDetail_loading_title)
                    }
                }
            }
        }
        val backTextFlags = fileUri and 0x1000608L
        var backText: String? = null
        if (backTextFlags != 0L) {
            // The back label reads as navigation back while in the crop view or mesh tools view,
            // and as the project list title otherwise.
            val showBack = if (showBoundingBox) true else meshTools
            if (backTextFlags != 0L) {
                fileUri = if (showBack) fileUri or 18014398509481984L else fileUri or 9007199254740992L
            }
            val resources: Resources
            val backTextRes: Int
            if (showBack) {
                resources = titleBar.resources
                backTextRes = R.string.general_navigationBack
            } else {
                resources = titleBar.resources
                backTextRes = R.string.projectList_title
            }
            backText = resources.getString(backTextRes)
        }
        // When cropping is false, bit 0x200000000000 applies and a running mesh tool replaces the
        // description. In the cropping case, the description is cleared before the cropping texts
        // are written.
        if ((fileUri and 0x200000000000L) != 0L) {
            if (meshToolsWorking) {
                progressDesc = root.resources.getString(R.string.projectDetail_meshTools_workingDesc)
            }
        } else {
            progressDesc = null
        }
        if ((fileUri and 0x1889208L) != 0L) {
            // Readiness only counts when the model info is visible. The two branch bits then gate
            // the polygon count and status visibility.
            if (!modelInfoVisible) {
                modelInfoReady = false
            }
            if ((fileUri and 0x1089208L) != 0L) {
                fileUri = if (modelInfoReady) fileUri or 0x40000000L else fileUri or 0x20000000L
            }
            if ((fileUri and 0x1809208L) != 0L) {
                fileUri = if (modelInfoReady) fileUri or 0x100000000L else fileUri or 0x80000000L
            }
        } else {
            modelInfoReady = false
        }
        if ((fileUri and 0x8000000000000L) != 0L) {
            if (meshToolsWorking) {
                progressTitle = root.resources.getString(R.string.projectDetail_meshTools_workingTitle)
            }
        } else {
            progressTitle = null
        }
        val croppingTextFlags = fileUri and 0x1070008L
        if (croppingTextFlags != 0L) {
            // Cropping texts are written last, so they win over the mesh tools, exporting and
            // loading texts. For example, with modelCropping true the overlay shows the cropping
            // title and description.
            if (modelCropping) {
                progressDesc = root.resources.getString(R.string.projectDetail_cropping_desc)
            }
            if (modelCropping) {
                progressTitle = root.resources.getString(R.string.projectDetail_cropping_title)
            }
        } else {
            progressTitle = null
            progressDesc = null
        }
        var polyCountVisible = false
        if ((fileUri and 0x40000000L) != 0L) {
            if (projectDetailViewModel != null) {
                // The count is shown only when it is not null, whatever the label text says.
                modelPolygonCount = projectDetailViewModel.modelPolygonCount
            }
            polyCountVisible = modelPolygonCount != null
        }
        if ((fileUri and 0x100000000L) != 0L) {
            if (projectDetailViewModel != null) {
                statusMessage = projectDetailViewModel.statusMessage
            }
            // A null or empty status message hides the snackbar, even when the model is ready.
            if ((statusMessage?.length ?: 0) <= 0) {
                statusVisible = false
            }
        } else {
            statusVisible = false
        }
        // The project name is read only through branch bit 0x800000000000, which means the crop
        // view is off and mesh tools are off.
        var title: String? = if ((fileUri and 0x800000000000L) != 0L && projectDetailViewModel != null) {
            projectDetailViewModel.projectName
        } else {
            null
        }
        val polyCountFlags = fileUri and 0x1089208L
        val polyCountShown = if (polyCountFlags != 0L) modelInfoReady && polyCountVisible else false
        val statusFlags = fileUri and 0x1809208L
        val statusShown = if (statusFlags != 0L) modelInfoReady && statusVisible else false
        // The title is chosen in priority order: crop title when showBoundingBox is true, then the
        // mesh tools title, then the project name. When 0x80000000000 is clear, which means the
        // crop view is on, the title is reset and then set to the crop title below.
        if ((fileUri and 0x80000000000L) != 0L) {
            if (meshTools) {
                title = titleBar.resources.getString(R.string.projectDetail_titleMeshTools)
            }
        } else {
            title = null
        }
        val titleFlags = fileUri and 0x1000e08L
        if (titleFlags != 0L) {
            if (showBoundingBox) {
                title = titleBar.resources.getString(R.string.projectDetail_titleCrop)
            }
        } else {
            title = null
        }
        // This block runs only on a full pass. It attaches the three listeners, sets the panel's
        // fixed strings, turns on CHANGING transitions on the root layout and sets the loading
        // animation.
        if ((fileUri and 0x1000000L) != 0L) {
            backButton.setOnClickListener(backClickListener)
            panelBinding.setSubtitle(root.resources.getString(R.string.scan_boundingBox_rotationModel))
            panelBinding.setTitle(root.resources.getString(R.string.action_crop))
            panelBinding.setUnit(root.resources.getString(R.string.projectDetail_meshTools_apply))
            val group: ViewGroup = constraintRoot
            val layoutTransition = group.layoutTransition
            layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
            group.layoutTransition = layoutTransition
            progressOverlay.setAnimationRes(s_loadingModel)
            helpButton.setOnClickListener(helpClickListener)
            settingsButton.setOnClickListener(settingsClickListener)
        }
        if ((fileUri and 0x1001008L) != 0L) {
            c1_2.e(backButton, isPageCrop)
            // The cover and the page-dependent views are updated from isPageCrop and coverVisible
            // whenever the page changes.
            val cover = detailBinding as ProjectTipsBinding
            cover.setVisible(coverVisible)
            c1_2.e(helpButton, isPageCrop)
            c1_2.e(glSurfaceView, isPageCrop)
        }
        // The view model goes to the included bindings that take it whenever a new model is set or
        // a full pass runs.
        if ((fileUri and 0x1000008L) != 0L) {
            val cover = detailBinding as ProjectTipsBinding
            cover.setViewModel(projectDetailViewModel)
            toolbarBinding.viewModel = projectDetailViewModel
            dialogBinding.setViewModel(projectDetailViewModel)
        }
        if ((fileUri and 0x1000100L) != 0L) {
            detailBinding.setActivity(projectDetailActivity)
            panelBinding.setItemModel(projectDetailActivity)
            toolbarBinding.activity = projectDetailActivity
            dialogBinding.setActivity(projectDetailActivity)
            listBinding.setDetailActivity(projectDetailActivity)
            gizmoArrows.setModel(activityCallback)
        }
        if ((fileUri and 0x1100008L) != 0L) {
            panelBinding.setExpanded(operationIdle)
        }
        if ((fileUri and 0x1000048L) != 0L) {
            panelBinding.setViewModel(boundingBoxSettings)
            shapeBinding.setViewModel(boundingBoxSettings)
        }
        if ((fileUri and 0x1004008L) != 0L) {
            // These apply the panel choice from activePanel to the shape selector, the rating list
            // root and the selection view.
            shapeBinding.setSelected(shapeSelected)
            c1_2.e(listBinding.root, ratingVisible)
            c1_2.e(selectionView, selectionVisible)
        }
        if ((fileUri and 0x1400008L) != 0L) {
            listBinding.setRating(rating)
        }
        if ((fileUri and 0x1009008L) != 0L) {
            progressOverlay.setVisible(showProgressOverlay)
        }
        // The title and subtitle are set as a pair under the cropping mask, so a change that
        // affects only one text still rewrites both.
        if (croppingTextFlags != 0L) {
            progressOverlay.setTitle(progressTitle)
            progressOverlay.setSubtitle(progressDesc)
        }
        if ((fileUri and 0x1200008L) != 0L) {
            gizmoArrows.setChecked(showGizmoArrows)
        }
        if ((fileUri and 0x1080008L) != 0L) {
            TextViewBindingAdapter.setText(polyCountText, polyCountLabel)
        }
        if (polyCountFlags != 0L) {
            c1_2.e(polyCountText, polyCountShown)
        }
        if ((fileUri and 0x1002008L) != 0L) {
            selectionView.mode = selectionMode
        }
        if ((fileUri and 0x1800008L) != 0L) {
            // A null status message is shown as an empty string rather than being passed through
            // as null.
            snackbarView.text = statusMessage ?: ""
        }
        if (statusFlags != 0L) {
            c1_2.e(snackbarView, statusShown)
        }
        if ((fileUri and 0x1000608L) != 0L) {
            titleBar.backText = backText
        }
        if (titleFlags != 0L) {
            titleBar.text = title
        }
        // The included bindings are flushed after their variables have been set above, so they
        // update in this same pass rather than on a later frame.
        progressOverlay.executePendingBindings()
        toolbarBinding.executePendingBindings()
        panelBinding.executePendingBindings()
        shapeBinding.executePendingBindings()
        dialogBinding.executePendingBindings()
        gizmoArrows.executePendingBindings()
        listBinding.executePendingBindings()
        detailBinding.executePendingBindings()
    }

    /**
     * Returns true if this binding has any dirty bit or any of the eight included bindings still
     * has pending work.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) { if (this.dirtyFlags != 0L) return true }
        if (this.progressOverlay.hasPendingBindings()) return true
        if (this.toolbarBinding.hasPendingBindings()) return true
        if (this.panelBinding.hasPendingBindings()) return true
        if (this.shapeBinding.hasPendingBindings()) return true
        if (this.dialogBinding.hasPendingBindings()) return true
        if (this.gizmoArrows.hasPendingBindings()) return true
        if (this.listBinding.hasPendingBindings()) return true
        return if (this.detailBinding.hasPendingBindings()) true else false
    }

    override fun invalidateAll() {
        // The flags are replaced rather than OR-ed. Bit 0x1000000 appears in every group mask, so
        // the next pass recomputes everything and redoes the one-time setup.
        synchronized(this) { this.dirtyFlags = 16777216 }
        this.progressOverlay.invalidateAll()
        this.toolbarBinding.invalidateAll()
        this.panelBinding.invalidateAll()
        this.shapeBinding.invalidateAll()
        this.dialogBinding.invalidateAll()
        this.gizmoArrows.invalidateAll()
        this.listBinding.invalidateAll()
        this.detailBinding.invalidateAll()
        requestRebind()
    }

    /**
     * Maps a change in an observed object to dirty bits. Slots 0 to 2 and 4 to 7 react only to
     * field 0. Slot 3, the view model, maps each listed field id to its own bit: for example, 184
     * becomes 0x200, which lies in the back text and title masks. It returns true only when a bit
     * was set, so an unlisted field id or slot returns false.
     */
    override fun onFieldChange(
        fileUri: Int,
        obj: Any?,
        fieldId: Int
    ): Boolean {
        var activity: Long = 0
        when (fileUri) {
            0 -> {
                obj as PanelBaseBinding?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 1
                    }
                    return true
                }
            }
            1 -> {
                obj as ProjectDetailActionsBinding?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 2
                    }
                    return true
                }
            }
            2 -> {
                obj as ProjectRatingBinding?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 4
                    }
                    return true
                }
            }
            3 -> {
                obj as ProjectDetailViewModel?
                when (fieldId) {
                    // Field 0 marks the whole view model changed, using the same 0x8 bit that
                    // setViewModel sets.
                    0 -> activity = 0x8
                    184 -> activity = 0x200
                    109 -> activity = 0x400
                    154 -> activity = 0x800
                    138 -> activity = 0x1000
                    107 -> activity = 0x2000
                    4 -> activity = 0x4000
                    118 -> activity = 0x8000
                    114 -> activity = 0x10000
                    110 -> activity = 0x20000
                    116 -> activity = 0x40000
                    121 -> activity = 0x80000
                    119 -> activity = 0x100000
                    31 -> activity = 0x40
                    186 -> activity = 0x200000
                    161 -> activity = 0x400000
                    197 -> activity = 0x800000
                }
                if (activity != 0L) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or activity
                    }
                    return true
                }
            }
            4 -> {
                obj as CollapsiblePanelBinding?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 16
                    }
                    return true
                }
            }
            5 -> {
                obj as ShapeSelectorBinding?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 32
                    }
                    return true
                }
            }
            6 -> {
                obj as BoundingBoxSettings?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 64
                    }
                    return true
                }
            }
            7 -> {
                obj as ProjectDetailBinding?
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 128
                    }
                    return true
                }
            }
        }
        return false
    }

    companion object {
        @JvmField
        val sIncludes = ViewDataBinding.IncludedLayouts(18)

        @JvmField
        val sViewsWithIds: SparseIntArray

        init {
            // Slots 9 to 16 of the view array are the included layouts, listed here by tag and by
            // layout resource in the same order. Both arrays and the index list must stay aligned.
            sIncludes.setIncludes(0,
                arrayOf(
                    "layout_progress_overlay", "controls_edit", "controls_crop", "controls_crop_shape",
                    "controls_meshtools", "controls_gizmo_arrows", "layout_project_rate", "layout_detail_cover"
                ),
                intArrayOf(9, 10, 11, 12, 13, 14, 15, 16),
                intArrayOf(
                    R.layout.layout_progress_overlay, R.layout.controls_edit, R.layout.controls_crop,
                    R.layout.controls_crop_shape, R.layout.controls_meshtools, R.layout.controls_gizmo_arrows,
                    R.layout.layout_project_rate, R.layout.layout_detail_cover
                )
            )
            sViewsWithIds = SparseIntArray()
            // Slot 17 is the only plain view found by id, and it is cast to Layer in the
            // constructor.
            sViewsWithIds.put(R.id.layer_message, 17)
        }
    }
}
