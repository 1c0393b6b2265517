/*
 * Binds the AR scan screen's views to an ArCaptureState model and a ScanArActivity host.
 * setViewModel and setActivity store the object, set a dirty bit and request a rebind. Changes to
 * the model's properties, and to its bounding box settings, reach onFieldChange, which sets one
 * bit per field. executeBindings takes and clears those bits under the lock, works out display
 * values only for the bits that are set, pushes them into the views and the six included layouts,
 * and then runs those layouts' pending bindings. Taps go through onClick into the host activity,
 * and the colour/quality toggle writes its choice back into the model.
 */
package app.scan.ui

import android.animation.LayoutTransition
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.opengl.GLSurfaceView
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.Observable
import com.evrivel.realityscan.HelpActivity
import com.evrivel.realityscan.scan.TipsActivity
import app.arcamera.ArCaptureState
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.scene.BoundingBoxSettings
import com.evrivel.realityscan.scan.ar.ScanArActivity
import java.util.function.Consumer
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.GuidanceSeverity
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.evrivel.realityscan.view.SnackbarView
import com.evrivel.realityscan.util.TitleBar
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.google.ar.core.g0_2

/**
 * The indices into the bindings array are fixed by the companion tables and by the mapBindings
 * size of 20. Includes occupy slots 12 to 17, the two id-mapped views occupy 18 and 19, and the
 * remaining slots are tagged views. Changing a layout means updating every cast here and below.
 */
class ScanArBinding private constructor(view: View, bindings: Array<Any?>) :
    ScanArBaseBinding(
        /* bindingComponent = */ null,
        /* root = */ view,
        /* settingsButton = */ bindings[3] as ImageButton,
        /* helpButton = */ bindings[2] as ImageButton,
        /* viewMenuButton = */ bindings[4] as ImageButton,
        /* captureControls = */ bindings[15] as ScanArBindingImpl,
        /* colorQualityControl = */ bindings[14] as ToggleBarBinding,
        /* cropControls = */ bindings[17] as CropToolsBinding,
        /* reviewPanel = */ bindings[16] as CapturePanelBinding,
        /* generateProgressBar = */ bindings[10] as ProgressBar,
        /* uploadProgressBar = */ bindings[9] as ProgressBar,
        /* topSnackbar = */ bindings[5] as SnackbarView,
        /* secondarySnackbar = */ bindings[6] as SnackbarView,
        /* surfaceView = */ bindings[18] as GLSurfaceView?,
        /* captureEffectView = */ bindings[19] as View?,
        /* infoLabel = */ bindings[7] as TextView,
        /* detailLabel = */ bindings[8] as TextView,
        /* titleBar = */ bindings[1] as TitleBar,
    ), g0_2.Listener
{

  // Public entry point: mapBindings fills a 20-slot array from the inflated view, using the
  // include table and id table in the companion, and the private constructor casts the slots.
  constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 20, INCLUDES, VIEW_IDS))

  // Holds the property callback currently attached to colorQualityControl. It starts null, so the
  // first binding pass attaches listener. It is then set to listener, so later passes see the same
  // object and do not attach it again.
  var scanState: IncludePropertyCallback? = null

  // Cached toggle callback. It is created on the first pass that has a model and reused
  // afterwards; only its viewModel is replaced.
  var activityHelper: ViewModelListener? = null

  // The single callback that copies the toggle's secondaryChecked value into the model; the first
  // binding pass attaches it.
  val listener: IncludePropertyCallback = IncludePropertyCallback(this, 0)

  // internal view refs and flags
  val rootLayout: ConstraintLayout = bindings[0] as ConstraintLayout
  // Slots 12 and 13 are the first two entries of the include table (gizmo arrows and generating
  // layout).
  val boundingBoxControls: TransformModeBinding = bindings[12] as TransformModeBinding
  val reviewControls: GeneratingStatusBinding = bindings[13] as GeneratingStatusBinding
  val generatingLayer: Layer = bindings[11] as Layer
  // Starts with every bit set, but init's invalidateAll overwrites it with 0x20000000 before any
  // pass runs.
  var dirtyFlags: Long = -1L

  // event listeners: View.OnClickListener
  val primaryClickListener: g0_2
  // Each of these listeners is attached to a single view during the first binding pass.
  val secondaryClickListener: g0_2
  val rotationClickListener: g0_2
  val firstClickListener: g0_2
  val thirdClickListener: g0_2

  // Cached gizmo-arrow callback. It is created the first time an activity is bound and afterwards
  // only gets its activity replaced.
  var boundListener: ActivityListener? = null

  // Runs after the casts, so every view and include referenced here is already resolved.
  init {
    // mapBindings found these views by their layout tags; clearing the tags leaves the tag
    // property free for other code.
    this.settingsButton.tag = null
    this.helpButton.tag = null
    this.viewMenuButton.tag = null
    // setContainedBinding makes each included layout part of this binding, so it rebinds along
    // with this one.
    setContainedBinding(this.captureControls)
    setContainedBinding(this.colorQualityControl)
    setContainedBinding(this.cropControls)
    setContainedBinding(this.reviewPanel)
    this.rootLayout.tag = null
    setContainedBinding(this.boundingBoxControls)
    setContainedBinding(this.reviewControls)
    this.generatingLayer.tag = null
    this.generateProgressBar.tag = null
    this.uploadProgressBar.tag = null
    this.topSnackbar.tag = null
    this.secondarySnackbar.tag = null
    this.infoLabel.tag = null
    this.detailLabel.tag = null
    this.titleBar.tag = null
    // setRootTag lets the binding be looked up again from its root view.
    setRootTag(view)
    // The second argument matches a case of onClick: 1 help, 2 settings, 4 view menu, 5 crop
    // rotation. Case 3 is reached only through the settings long-press lambda.
    primaryClickListener = g0_2(this, 1)
    secondaryClickListener = g0_2(this, 4)
    rotationClickListener = g0_2(this, 5)
    firstClickListener = g0_2(this, 2)
    thirdClickListener = g0_2(this, 3)
    // Schedules the first full pass. That pass also attaches the click listeners and the toggle
    // callback.
    invalidateAll()
  }

  // Every case reads the activity field at the moment of the tap and does nothing while no
  // activity is bound.
  override fun onClick(view: View?, id: Int) {
    when (id) {
      2 -> {
        val host = activity
        if (host != null) {
          host.openSettings()
        }
      }

      // Long press on settings. Advanced settings are switched on in prefs only when the API
      // allows them; otherwise the press does nothing at all, not even opening plain settings.
      3 -> {
        val host = activity
        if (host != null && host.getApi().isAdvancedSettingsAllowed()) {
          host.getPrefs().advancedSettings = true
          host.openSettings()
        }
      }

      // Case 4 comes from the view menu button and requires a non-null view, because the menu is
      // anchored to it.
      4 -> {
        val host = activity
        if (host != null) {
          host.onShowViewMenu(view!!)
        }
      }

      // Help button. In Capture mode the extra value is 1 (Ar tips); in Review and BoundingBox it
      // opens HelpActivity with value 2 (Review). For example, a tap in BoundingBox mode opens
      // review help but logs the CaptureArea screen name.
      1 -> {
        val host = activity
        if (host != null) {
          // This is the activity's own scanState, not the viewModel set on this binding.
          val hostViewModel = host.scanState
          // AR tips while capturing, the review help otherwise
          val helpIntent = when (hostViewModel.mode) {
            RenderMode.Capture -> {
              val tipsType = TipsActivity.TipsType.Ar
              // The when maps the enum to the integer stored in the extra; the receiving activity
              // reads the same key.
              Intent(host, TipsActivity::class.java).putExtra(
                "TipsActivity.extra_tips", when (tipsType) {
                  TipsActivity.TipsType.Ar -> 1
                  TipsActivity.TipsType.CameraControls -> 2
                  TipsActivity.TipsType.MeshTools -> 3
                }
              )
            }

            else -> {
              val helpType = HelpActivity.HelpType.Review
              Intent(host, HelpActivity::class.java).putExtra(
                "HelpActivity.extra_help", when (helpType) {
                  HelpActivity.HelpType.Navigation -> 1
                  HelpActivity.HelpType.Review -> 2
                  HelpActivity.HelpType.Crop -> 3
                }
              )
            }
          }
          host.startActivity(helpIntent)
          val analytics = host.getAnalytics()
          // The first argument of the event is false for taps from this button.
          analytics.submitEvent(
            AEvent.ContextualHelpLaunch(
              false, when (hostViewModel.mode) {
                RenderMode.Capture -> ScreenName.Capture
                RenderMode.Review -> ScreenName.Review
                RenderMode.BoundingBox -> ScreenName.CaptureArea
              }
            )
          )
        }
      }

      // Rotation control in the crop panel. It returns to Capture only when the bound model allows
      // capturing and the activity's auto-capture is not a RunningState.
      5 -> {
        val host = activity
        val model = viewModel
        if (model != null && model.canCapture() && host != null && host.scanState.autoCapture !is app.scan.RunningState) {
          host.pushRenderMode(RenderMode.Capture)
        }
      }

      else -> {
        // Unknown ID - ignore
      }
    }
  }

  // Single pass that applies every pending change. It reads values from the model and activity,
  // derives visibility, text and colour, and writes only to views whose dirty bits are set. Bit
  // 0x4 is the model and 0x40 the activity; each other low bit is one model field, and 0x20000000
  // means everything. Bits above 32 are set only on the local copy during this pass, as flags
  // recording branch results for the second half.
  override fun executeBindings() {
    var dirty: Long
    // Swapping the flags to zero under the lock means a change that arrives during this pass sets
    // new bits and triggers another pass.
    synchronized(this) {
      dirty = dirtyFlags
      dirtyFlags = 0L
    }
    val scanActivity = activity
    val model = viewModel
    val activityListener: ActivityListener?
    if ((dirty and 0x200003c4L) != 0L && (dirty and 0x20000040L) != 0L && scanActivity != null) {
      var listenerValue = boundListener
      if (listenerValue == null) {
        listenerValue = ActivityListener(1)
        boundListener = listenerValue
      }
      listenerValue.activity = scanActivity
      activityListener = listenerValue
    } else {
      activityListener = null
    }
    var isWarning: Boolean
    var canProcess: Boolean
    var uploadSteps: Int
    var pointCloudReady: Boolean
    var cropState: BoundingBoxSettings?
    var processButtonText: String?
    var viewModelListener: ViewModelListener?
    var titleText: CharSequence?
    var hideGenerateProgress: Boolean
    var translationY: Float
    var hasSnackbarMessage: Boolean
    var generateProgress: Int
    var isReviewMode: Boolean
    var showGenerateProgress: Boolean
    var takeMorePicsText: String?
    var infoLabelText: String?
    var backText: CharSequence?
    var isProcessing: Boolean
    var isBoundingBoxMode: Boolean
    var snackbarMessage: CharSequence?
    var hasInfoLabel: Boolean
    var colorQualityEnabled: Boolean
    var snackbarColor: Int
    var progressIndeterminate: Boolean
    var hasSecondaryMessage: Boolean
    var secondaryMessage: String?
    var detailText: String?
    var uploadProgress: Int
    var uploadMax: Int
    // 0x3fffffe4 covers the model bit, the activity bit and every field bit from 0x20 up to the
    // full-refresh bit. Only bits 0x1, 0x2, 0x8 and 0x10 fall outside it, and when only those are
    // set, every local takes the defaults in the else branch.
    if ((dirty and 0x3fffffe4L) != 0L) {
      // 0x21800004 is full refresh plus the model bit, plus the fields for generate-bar visibility
      // (0x1000000) and upload count (0x800000).
      val generateFlags = dirty and 0x21800004L
      if (generateFlags != 0L) {
        if (model != null) {
          showGenerateProgress = model.taskProgressBarVisible
        } else {
          showGenerateProgress = false
        }
        hideGenerateProgress = !showGenerateProgress
        // Records the outcome so the second half can test it: 0x80000000000 means the generate bar
        // is hidden, 0x40000000000 means it is shown.
        if (generateFlags != 0L) {
          if (!showGenerateProgress) {
            dirty = dirty or 0x80000000000L
          } else {
            dirty = dirty or 0x40000000000L
          }
        }
      } else {
        showGenerateProgress = false
        hideGenerateProgress = false
      }
      // 0x20020004 adds field bit 0x20000, which comes from field id 159 in onFieldChange.
      colorQualityEnabled = if ((dirty and 0x20020004L) != 0L && model != null) model.quality else false
      val messageText: String?
      if ((dirty and 0x2000e004L) != 0L) {
        // Starts as true and is cleared later only when the snackbar is not important and the
        // guidance severity is not Warning.
        isWarning = true
        if (model != null) {
          messageText = model.errorMessage
        } else {
          messageText = null
        }
        // A null or empty errorMessage counts as no message; "" gives length 0 and so false.
        hasSnackbarMessage = (messageText?.length ?: 0) > 0
        // Without a message, 0x440000000 is set, so guidance severity is read later; with a
        // message, 0x880000000 is set instead.
        if ((dirty and 0x20006004L) != 0L) {
          if (hasSnackbarMessage) {
            dirty = dirty or 0x880000000L
          } else {
            dirty = dirty or 0x440000000L
          }
        }
        // 0x11000000000000 lets the guidance hint be read when there is no error message. With a
        // message, 0x22000000000000 is set and the hint is skipped.
        if ((dirty and 0x2000a004L) != 0L) {
          if (hasSnackbarMessage) {
            dirty = dirty or 0x22000000000000L
          } else {
            dirty = dirty or 0x11000000000000L
          }
        }
      } else {
        isWarning = true
        messageText = null
        hasSnackbarMessage = false
      }
      val captureFlags = dirty and 0x20400004L
      // When showTakeMorePictures is false the subtitle is null, so the crop panel's subtitle is
      // cleared instead of keeping old text.
      if (captureFlags != 0L) {
        val canCapture: Boolean
        if (model != null) {
          canCapture = model.showTakeMorePictures
        } else {
          canCapture = false
        }
        if (captureFlags != 0L) {
          // 2199023255552 is 0x20000000000 and 1099511627776 is 0x10000000000.
          dirty = dirty or (if (canCapture) 2199023255552L else 1099511627776L)
        }
        if (canCapture) {
          takeMorePicsText = root.resources.getString(R.string.action_takeMorePics)
        } else {
          takeMorePicsText = null
        }
      } else {
        takeMorePicsText = null
      }
      val processingFlags = dirty and 0x20001804L
      if (processingFlags != 0L) {
        if (model != null) {
          isProcessing = model.showPointCloudAnimation
        } else {
          isProcessing = false
        }
        if (processingFlags != 0L) {
          if (isProcessing) {
            // 0x4000000000 (not processing) makes the second half re-read showAlignFailed.
            dirty = dirty or 0x8000000000L
          } else {
            dirty = dirty or 0x4000000000L
          }
        }
      } else {
        isProcessing = false
      }
      // projectHasModel chooses the button label: true gives the apply-and-reprocess string, false
      // the ready-to-process string.
      val processTextFlags = dirty and 0x20100004L
      if (processTextFlags != 0L) {
        val hasPendingChanges: Boolean
        if (model != null) {
          hasPendingChanges = model.projectHasModel
        } else {
          hasPendingChanges = false
        }
        if (processTextFlags != 0L) {
          // 36028797018963968 is 0x80000000000000 and 18014398509481984 is 0x40000000000000.
          dirty = dirty or (if (hasPendingChanges) 36028797018963968L else 18014398509481984L)
        }
        val resources: Resources
        val textRes: Int
        if (hasPendingChanges) {
          resources = root.resources
          textRes = R.string.scan_applyAndReprocess
        } else {
          resources = root.resources
          textRes = R.string.scan_pro_readyToProcess
        }
        processButtonText = resources.getString(textRes)
      } else {
        processButtonText = null
      }
      if ((dirty and 0x20010004L) != 0L) {
        if (model != null) {
          secondaryMessage = model.statusMessage
        } else {
          secondaryMessage = null
        }
        // Same rule as the error message: null or empty hides the secondary snackbar.
        hasSecondaryMessage = (secondaryMessage?.length ?: 0) > 0
      } else {
        secondaryMessage = null
        hasSecondaryMessage = false
      }
      // 0x200004c4 adds the activity bit and the mode fields 0x80 and 0x400. The mode is read once
      // and used for the mode flags and for the title.
      if ((dirty and 0x200004c4L) != 0L) {
        val mode: RenderMode?
        if (model != null) {
          mode = model.mode
        } else {
          mode = null
        }
        if ((dirty and 0x20000484L) != 0L) {
          isReviewMode = mode == RenderMode.Review
          isBoundingBoxMode = mode == RenderMode.BoundingBox
          if ((dirty and 0x100020000484L) != 0L) {
            if (isReviewMode) {
              // 0x2000000000 (review mode) lets the second half read hasPointCloud for the view
              // menu.
              dirty = dirty or 0x2000000000L
            } else {
              dirty = dirty or 0x1000000000L
            }
          }
          // 35184372088832 is 0x200000000000 and 17592186044416 is 0x100000000000.
          dirty = if ((dirty and 0x20000484L) != 0L) dirty or (if (isBoundingBoxMode) 35184372088832L else 17592186044416L) else dirty
        } else {
          isReviewMode = false
          isBoundingBoxMode = false
        }
        // The title needs the activity; with no activity bound the title text is null even if the
        // mode changed.
        if ((dirty and 0x200000c4L) != 0L && scanActivity != null) {
          titleText = scanActivity.titleFor(mode)
        } else {
          titleText = null
        }
      } else {
        titleText = null
        isReviewMode = false
        isBoundingBoxMode = false
      }
      if ((dirty and 0x20000004L) != 0L && model != null) {
        var listenerValue = activityHelper
        if (listenerValue == null) {
          listenerValue = ViewModelListener(0)
          activityHelper = listenerValue
        }
        listenerValue.viewModel = model
        viewModelListener = listenerValue
      } else {
        viewModelListener = null
      }
      if ((dirty and 0x20000344L) != 0L) {
        // Both values stay null without a model, but the activity still builds back text from
        // them.
        val pathSegments = if (model != null) model.modeStack else null
        val backLabel = if (model != null) model.parentName else null
        if (scanActivity != null) {
          backText = scanActivity.backTextFor(backLabel, pathSegments)
        } else {
          backText = null
        }
      } else {
        backText = null
      }
      // The bar's maximum is 100 per image. For example, 3 images give a max of 300, and an
      // imageUploadProgress of 1.5 gives 150 below, so the bar is half full.
      if ((dirty and 0x20800004L) != 0L) {
        if (model != null) {
          uploadSteps = model.imageUploadCount
        } else {
          uploadSteps = 0
        }
        uploadMax = uploadSteps * 100
      } else {
        uploadSteps = 0
        uploadMax = 0
      }
      if ((dirty and 0x22000004L) != 0L) {
        // The float is scaled by 100 and truncated, so 1.234 becomes 123.
        uploadProgress = ((if (model != null) model.imageUploadProgress else 0.0f) * 100.0f).toInt()
      } else {
        uploadProgress = 0
      }
      canProcess = if ((dirty and 0x20200004L) != 0L && model != null) model.enableProcess else false
      detailText = if ((dirty and 0x20080004L) != 0L && model != null) model.progressMessagePercentage else null
      if ((dirty and 0x28000004L) != 0L && model != null) {
        generateProgress = model.taskProgress
      } else {
        generateProgress = 0
      }
      if ((dirty and 0x30000004L) != 0L && model != null) {
        translationY = model.progressAndMessageOffset
      } else {
        translationY = 0.0f
      }
      val infoFlags = dirty and 0x200c0004L
      if (infoFlags != 0L) {
        if (model != null) {
          infoLabelText = model.progressMessage
        } else {
          infoLabelText = null
        }
        hasInfoLabel = (infoLabelText?.length ?: 0) > 0
        if (infoFlags != 0L) {
          if (hasInfoLabel) {
            dirty = dirty or 0x8000000000000L
          } else {
            dirty = dirty or 0x4000000000000L
          }
        }
      } else {
        infoLabelText = null
        hasInfoLabel = false
      }
      if ((dirty and 0x24000004L) != 0L && model != null) {
        progressIndeterminate = model.taskProgressBarIndeterminate
      } else {
        progressIndeterminate = false
      }
      if ((dirty and 0x20001004L) != 0L && model != null) {
        pointCloudReady = model.showAlignFailed
      } else {
        pointCloudReady = false
      }
      if ((dirty and 0x20000024L) != 0L) {
        if (model != null) {
          cropState = model.boundingBoxState
        } else {
          cropState = null
        }
        // Re-registering under index 5 makes changes inside the new bounding box settings arrive
        // as onFieldChange index 5, which sets bit 0x20; a null value is registered when there is
        // no model.
        updateRegistration(5, cropState)
        // Both branches copy the error message, so it reaches the top snackbar whether or not the
        // crop state changed.
        snackbarMessage = messageText
      } else {
        snackbarMessage = messageText
        cropState = null
      }
      // A placeholder; the real colour is assigned only when the snackbar style block below runs.
      snackbarColor = 0
    } else {
      // No bit this method reacts to is set, so every local takes a neutral default; the view
      // updates below are still gated by their own masks.
      isWarning = true
      snackbarColor = 0
      showGenerateProgress = false
      hasSecondaryMessage = false
      progressIndeterminate = false
      generateProgress = 0
      uploadMax = 0
      uploadProgress = 0
      hideGenerateProgress = false
      hasSnackbarMessage = false
      colorQualityEnabled = false
      canProcess = false
      hasInfoLabel = false
      isProcessing = false
      isReviewMode = false
      isBoundingBoxMode = false
      uploadSteps = 0
      pointCloudReady = false
      secondaryMessage = null
      viewModelListener = null
      cropState = null
      takeMorePicsText = null
      processButtonText = null
      translationY = 0.0f
      snackbarMessage = null
      backText = null
      titleText = null
      detailText = null
      infoLabelText = null
    }
    var showViewMenu: Boolean
    var hasUploadSteps: Boolean
    var hasSnackbarHint: Boolean
    var isImportant: Boolean
    var snackbarHint: CharSequence?
    var hasDetailText: Boolean
    var showSnackbarIcon: Boolean
    var severity: GuidanceSeverity?
    if ((dirty and 0x19086440000000L) != 0L) {
      if ((dirty and 0x2000000000L) != 0L && model != null) {
        showViewMenu = model.hasPointCloud
      } else {
        showViewMenu = false
      }
      if ((dirty and 0x11000000000000L) != 0L) {
        if (model != null) {
          snackbarHint = model.guidanceMessage
        } else {
          snackbarHint = null
        }
        // The hint counts only when there is no error message (0x10000000000000) and its text is
        // non-empty.
        hasSnackbarHint = (dirty and 0x10000000000000L) != 0L && (snackbarHint?.length ?: 0) > 0
      } else {
        hasSnackbarHint = false
        snackbarHint = null
      }
      // Upload steps count only while the generate bar is hidden (0x80000000000).
      hasUploadSteps = (dirty and 0x80000000000L) != 0L && (if (model != null) model.imageUploadCount else uploadSteps) > 0
      // 0x8000000000000 was set when the info label has text; the percentage is then re-read, and
      // a non-null value, even an empty one, counts as detail text.
      if ((dirty and 0x8000000000000L) != 0L) {
        if (model != null) {
          detailText = model.progressMessagePercentage
        }
        hasDetailText = detailText != null
      } else {
        hasDetailText = false
      }
      if ((dirty and 0x4000000000L) != 0L && model != null) {
        pointCloudReady = model.showAlignFailed
      }
      // Severity is read only when there is no error message. Important marks the snackbar
      // important, and any severity other than Default shows the icon.
      if ((dirty and 0x440000000L) != 0L) {
        if (model != null) {
          severity = model.guidanceSeverity
        } else {
          severity = null
        }
        isImportant = (dirty and 0x400000000L) != 0L && severity == GuidanceSeverity.Important
        if ((dirty and 0x40000000L) != 0L) {
          showSnackbarIcon = severity != GuidanceSeverity.Default
        } else {
          showSnackbarIcon = false
        }
      } else {
        isImportant = false
        severity = null
        showSnackbarIcon = false
      }
    } else {
      showSnackbarIcon = false
      hasDetailText = false
      showViewMenu = false
      hasSnackbarHint = false
      isImportant = false
      hasUploadSteps = false
      severity = null
      snackbarHint = null
    }
    // An error message always wins: it forces both the icon and the important style, whatever the
    // guidance severity is.
    val snackbarFlags = dirty and 0x20006004L
    val snackbarIcon: Drawable?
    if (snackbarFlags != 0L) {
      if (hasSnackbarMessage) {
        showSnackbarIcon = true
      }
      if (hasSnackbarMessage) {
        isImportant = true
      }
      if (snackbarFlags != 0L) {
        // 144115188075855872 is 0x200000000000000 and 72057594037927936 is 0x100000000000000.
        dirty = dirty or (if (showSnackbarIcon) 144115188075855872L else 72057594037927936L)
      }
      if ((dirty and 0x20006004L) != 0L) {
        if (isImportant) {
          // 0x400000000000 (not important) is the only case in which the Warning check below
          // decides the colour.
          dirty = dirty or 0x800000000000L
        } else {
          dirty = dirty or 0x400000000000L
        }
      }
      if (showSnackbarIcon) {
        snackbarIcon = AppCompatResources.getDrawable(topSnackbar.context, R.drawable.ic_exclamation_circle)
      } else {
        snackbarIcon = null
      }
    } else {
      isImportant = false
      snackbarIcon = null
    }
    val showViewMenuButton: Boolean
    // The view menu counts only in review mode with a point cloud. The button is also shown in
    // bounding box mode. For example, Review with hasPointCloud true shows both; BoundingBox shows
    // the button but leaves the toggle's main state off.
    if ((dirty and 0x100020000484L) != 0L) {
      if (!isReviewMode) {
        showViewMenu = false
      }
      showViewMenuButton = if ((dirty and 0x20000484L) != 0L) (if (isBoundingBoxMode) true else showViewMenu) else false
    } else {
      showViewMenuButton = false
      showViewMenu = false
    }
    // The generating layout shows while processing or when alignment failed.
    val showGeneratingLayout = if ((dirty and 0x20001804L) != 0L) (if (isProcessing) true else pointCloudReady) else false
    val showUploadProgress: Boolean
    if ((dirty and 0x21800004L) != 0L) {
      // The upload bar shows only when the generate bar is hidden and at least one image is
      // uploading. For example, taskProgressBarVisible false with 3 images shows it; visible true
      // hides it whatever the count.
      showUploadProgress = if (!hideGenerateProgress) false else hasUploadSteps
    } else {
      showUploadProgress = false
    }
    val showTopSnackbar: Boolean
    val topSnackbarText: CharSequence?
    if ((dirty and 0x2000a004L) != 0L) {
      // The error message takes priority over the guidance hint, both for visibility and for text.
      showTopSnackbar = if (hasSnackbarMessage) true else hasSnackbarHint
      topSnackbarText = if (!hasSnackbarMessage) snackbarHint else snackbarMessage
    } else {
      showTopSnackbar = false
      topSnackbarText = null
    }
    // The detail label needs both a non-empty info label and non-null detail text.
    val showDetailLabel = if ((dirty and 0x200c0004L) != 0L) (if (!hasInfoLabel) false else hasDetailText) else false
    val warningFlags = dirty and 0x400000000000L
    var baseSnackbarColor: Int
    if (warningFlags != 0L) {
      // Falls back to the severity read earlier when there is no model.
      if ((if (model != null) model.guidanceSeverity else severity) != GuidanceSeverity.Warning) {
        isWarning = false
      }
      if (warningFlags != 0L) {
        dirty = dirty or (if (isWarning) 8589934592L else 4294967296L)
      }
      // Without a message, Warning severity gives yellow and anything else gives the standard
      // snackbar background.
      baseSnackbarColor = ViewDataBinding.getColorFromResource(topSnackbar, if (isWarning) R.color.general_yellow else R.color.snackbar_bg)
    } else {
      baseSnackbarColor = 0
    }
    val applySnackbarStyle = (dirty and 0x20006004L) != 0L
    if (applySnackbarStyle) {
      // Important snackbars, including every error message, are red and override the colour chosen
      // above.
      if (isImportant) {
        baseSnackbarColor = ViewDataBinding.getColorFromResource(topSnackbar, R.color.general_red)
      }
      snackbarColor = baseSnackbarColor
    }
    // bit 0x20000000 is only set by invalidateAll(): one-time setup of listeners and fixed values
    val isFirstBinding = (dirty and 0x20000000L) != 0L
    if (isFirstBinding) {
      settingsButton.setOnClickListener(firstClickListener)
      // The long-press lambda sends the press to onClick case 3 and returns true to consume it.
      c1_2.j(settingsButton, View.OnLongClickListener { onClick(it, 3); true })
      helpButton.setOnClickListener(primaryClickListener)
      viewMenuButton.setOnClickListener(secondaryClickListener)
      val colorQuality = colorQualityControl
      val oldCallback = scanState
      val newCallback = listener
      // The identity check keeps the same callback from being added to the toggle twice.
      if (oldCallback !== newCallback) {
        if (oldCallback != null) {
          colorQuality.removeOnPropertyChangedCallback(oldCallback)
        }
        colorQuality.addOnPropertyChangedCallback(newCallback)
      }
      cropControls.setTitle(root.resources.getString(R.string.scan_boundingBox_rotationPointCloud))
      cropControls.setClickListener(rotationClickListener)
      // animate size changes of the root layout
      val group: ViewGroup = rootLayout
      // The transition is null when the layout declares no animateLayoutChanges, and then nothing
      // is enabled.
      val layoutTransition = group.layoutTransition
      layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
      group.layoutTransition = layoutTransition
      // The generate bar's maximum is fixed once; taskProgress values are written on this scale.
      generateProgressBar.max = 10000
    }
    if ((dirty and 0x20000484L) != 0L) {
      c1_2.e(viewMenuButton, showViewMenuButton)
      colorQualityControl.setMainChecked(showViewMenu)
    }
    // When the model changes, its new value is passed to each included layout that takes it
    // directly.
    if ((dirty and 0x20000004L) != 0L) {
      captureControls.setViewModel(model)
      colorQualityControl.setCallback(viewModelListener)
      reviewPanel.setState(model)
    }
    if ((dirty and 0x20000040L) != 0L) {
      captureControls.setActivity(scanActivity)
      cropControls.setItemModel(scanActivity)
      reviewPanel.setViewModel(scanActivity)
      boundingBoxControls.setModel(activityListener)
    }
    if ((dirty and 0x20020004L) != 0L) {
      colorQualityControl.setSecondaryChecked(colorQualityEnabled)
    }
    if ((dirty and 0x20100004L) != 0L) {
      cropControls.setUnit(processButtonText)
    }
    if ((dirty and 0x20200004L) != 0L) {
      cropControls.setExpanded(canProcess)
    }
    if ((dirty and 0x20400004L) != 0L) {
      cropControls.setSubtitle(takeMorePicsText)
    }
    if ((dirty and 0x20000024L) != 0L) {
      cropControls.setViewModel(cropState)
    }
    if ((dirty and 0x20000084L) != 0L) {
      boundingBoxControls.setChecked(isBoundingBoxMode)
    }
    if ((dirty and 0x20001804L) != 0L) {
      reviewControls.setWorking(showGeneratingLayout)
    }
    if ((dirty and 0x20001004L) != 0L) {
      reviewControls.setFailed(pointCloudReady)
    }
    // Guard for the translationY property, which needs API 11.
    if ((dirty and 0x30000004L) != 0L && ViewDataBinding.SDK_INT >= 11) {
      generatingLayer.translationY = translationY
    }
    if ((dirty and 0x24000004L) != 0L) {
      generateProgressBar.isIndeterminate = progressIndeterminate
    }
    if ((dirty and 0x21000004L) != 0L) {
      c1_2.f(generateProgressBar, showGenerateProgress)
    }
    if ((dirty and 0x28000004L) != 0L) {
      c1_2.a(generateProgressBar, generateProgress, 600L)
    }
    if ((dirty and 0x20800004L) != 0L) {
      uploadProgressBar.max = uploadMax
    }
    if ((dirty and 0x21800004L) != 0L) {
      c1_2.f(uploadProgressBar, showUploadProgress)
    }
    if ((dirty and 0x22000004L) != 0L) {
      c1_2.a(uploadProgressBar, uploadProgress, 600L)
    }
    // Icon and colours are written together, so the icon colour and the top stripe always match.
    if (applySnackbarStyle) {
      topSnackbar.setIcon(snackbarIcon)
      topSnackbar.iconColor = snackbarColor
      topSnackbar.topStripeColor = snackbarColor
    }
    if ((dirty and 0x2000a004L) != 0L) {
      // A null text is written as an empty string.
      topSnackbar.text = topSnackbarText ?: ""
      c1_2.e(topSnackbar, showTopSnackbar)
    }
    if ((dirty and 0x20010004L) != 0L) {
      secondarySnackbar.text = secondaryMessage ?: ""
      c1_2.e(secondarySnackbar, hasSecondaryMessage)
    }
    if ((dirty and 0x20040004L) != 0L) {
      TextViewBindingAdapter.setText(infoLabel, infoLabelText)
      c1_2.e(infoLabel, hasInfoLabel)
    }
    if ((dirty and 0x20080004L) != 0L) {
      TextViewBindingAdapter.setText(detailLabel, detailText)
    }
    if ((dirty and 0x200c0004L) != 0L) {
      c1_2.e(detailLabel, showDetailLabel)
    }
    if ((dirty and 0x200000c4L) != 0L) {
      titleBar.text = titleText
    }
    if ((dirty and 0x20000344L) != 0L) {
      titleBar.backText = backText
    }
    // Recorded after the first pass, so the identity check above finds listener already attached.
    if (isFirstBinding) {
      scanState = listener
    }
    // The included layouts run their own passes only after this pass has given them their new
    // values, so everything is updated together.
    boundingBoxControls.executePendingBindings()
    reviewControls.executePendingBindings()
    colorQualityControl.executePendingBindings()
    captureControls.executePendingBindings()
    reviewPanel.executePendingBindings()
    cropControls.executePendingBindings()
  }

  // Replaces the pending bits with the full-refresh bit instead of adding to them. This is enough
  // because every mask includes that bit. The included layouts are invalidated as well.
  override fun invalidateAll() {
    synchronized(this) { dirtyFlags = 536870912L }
    this.boundingBoxControls.invalidateAll()
    this.reviewControls.invalidateAll()
    this.colorQualityControl.invalidateAll()
    this.captureControls.invalidateAll()
    this.reviewPanel.invalidateAll()
    this.cropControls.invalidateAll()
    requestRebind()
  }

  // Returns true when the change was recorded and the binding needs a rebind; unknown indices or
  // ids return false.
  override fun onFieldChange(dataFieldIndex: Int, sources: Any?, id: Int): Boolean {
    when (dataFieldIndex) {
      0 -> {
        if (id == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 1L
          }
          return true
        }
      }

      1 -> {
        if (id == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 2L
          }
          return true
        }
      }

      // Index 2 is the model registered in setViewModel. Id 0 means the whole object changed and
      // sets 0x4, which every model mask includes. Field id 31 shares bit 0x20 with the crop
      // state, so the settings are re-read and re-registered.
      2 -> {
        // each observed view model field marks its own dirty bit
        val bit = when (id) {
          0 -> 0x4L
          111 -> 0x80L
          112 -> 0x100L
          140 -> 0x200L
          70 -> 0x400L
          190 -> 0x800L
          183 -> 0x1000L
          53 -> 0x2000L
          67 -> 0x4000L
          66 -> 0x8000L
          197 -> 0x10000L
          159 -> 0x20000L
          146 -> 0x40000L
          147 -> 0x80000L
          152 -> 0x100000L
          51 -> 0x200000L
          191 -> 0x400000L
          31 -> 0x20L
          79 -> 0x800000L
          201 -> 0x1000000L
          80 -> 0x2000000L
          200 -> 0x4000000L
          199 -> 0x8000000L
          145 -> 0x10000000L
          else -> return false
        }
        synchronized(this) {
          dirtyFlags = dirtyFlags or bit
        }
        return true
      }

      3 -> {
        if (id == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 8L
          }
          return true
        }
      }

      4 -> {
        if (id == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 16L
          }
          return true
        }
      }

      // Index 5 is the bounding box settings registered in executeBindings.
      5 -> {
        if (id == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 32L
          }
          return true
        }
      }
    }
    return false
  }

  // Pending work here or in any included layout counts, so callers flushing this binding also
  // flush its includes.
  override fun hasPendingBindings(): Boolean {
    synchronized(this) {
      if (dirtyFlags != 0L) return true
    }
    if (boundingBoxControls.hasPendingBindings()) return true
    if (reviewControls.hasPendingBindings()) return true
    if (colorQualityControl.hasPendingBindings()) return true
    if (captureControls.hasPendingBindings()) return true
    if (reviewPanel.hasPendingBindings()) return true
    if (cropControls.hasPendingBindings()) return true
    return false
  }

  companion object {
    /**
     * All six includes hang under slot 0 (the root layout) and take slots 12 to 17 in the order
     * listed; the constructor's casts depend on that order.
     */
    val INCLUDES = ViewDataBinding.IncludedLayouts(20).apply {
      setIncludes(0,
        arrayOf(
          "controls_gizmo_arrows",
          "layout_generating_pc",
          "control_color_quality",
          "controls_capture_ar",
          "controls_review",
          "controls_crop"
        ),
        intArrayOf(12, 13, 14, 15, 16, 17),
        intArrayOf(
          R.layout.controls_gizmo_arrows,
          R.layout.layout_generating_pc,
          R.layout.control_color_quality,
          R.layout.controls_capture_ar,
          R.layout.controls_review,
          R.layout.controls_crop,
        )
      )
    }

    /**
     * These two views have no binding tag and are found by id, which is why their casts accept
     * null.
     */
    val VIEW_IDS = SparseIntArray().apply {
      put(R.id.surfaceView, 18)
      put(R.id.surfaceView_captureEffect, 19)
    }
  }

  // Registers the model first so its property changes reach onFieldChange index 2, then marks bit
  // 0x4 so the next pass rebinds everything that depends on the model.
  fun setViewModel(model: ArCaptureState?) {
    updateRegistration(2, model)
    this.viewModel = model
    synchronized(this) { dirtyFlags = dirtyFlags or 4L }
    notifyPropertyChanged(196)
    requestRebind()
  }

  // The activity is not observed, so only a new call here, with bit 0x40, refreshes the parts that
  // depend on it.
  fun setActivity(host: ScanArActivity?) {
    this.activity = host
    synchronized(this) { dirtyFlags = dirtyFlags or 0x40L }
    notifyPropertyChanged(5)
    requestRebind()
  }

  /** The colour/quality toggle's choice goes back to the scan state (the two-way binding of secondaryChecked). */
  class IncludePropertyCallback(private val binding: ScanArBinding, private val kind: Int) : Observable.OnPropertyChangedCallback() {
    /**
     * Reacts only to property id 160 of the toggle; a null checked value is written as false.
     */
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
      if (propertyId == 160) binding.viewModel?.quality = binding.colorQualityControl.secondaryChecked == true
    }
  }

  /** The toggle's callback: selecting a quality sets it on the scan state. */
  class ViewModelListener(private val kind: Int) : Consumer<Boolean> {
    var viewModel: ArCaptureState? = null

    /**
     * Does nothing while no model has been bound.
     */
    override fun accept(value: Boolean) {
      viewModel?.quality = value
    }
  }

  /** The gizmo arrows' callback: they turn the bounding box view of the activity. */
  class ActivityListener(private val kind: Int) : (Boolean, Boolean, Boolean, Boolean) -> Unit {
    var activity: ScanArActivity? = null

    /**
     * The four direction flags are passed through unchanged; nothing happens while no activity is
     * bound.
     */
    override fun invoke(up: Boolean, left: Boolean, down: Boolean, right: Boolean) {
      activity?.updateBoundingBoxView(up, left, down, right)
    }
  }
}
