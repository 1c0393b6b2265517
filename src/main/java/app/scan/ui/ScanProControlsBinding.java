/*
 * Maps the activity_scan_pro view tree into slots and pushes the camera state and the host
 * activity into the root views and the five included bindings. The setters, onFieldChange and
 * invalidateAll each set bits in dirtyFlags and ask for a rebind. executeBindings then takes a
 * snapshot of the bits and applies only the groups those bits select. The numbered click sources
 * all lead into onClick, which reads the same two fields and does nothing until both setters have
 * run.
 */
package app.scan.ui;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;

import app.camera5.AutoExposureMode;
import app.camera5.CaptureControls;
import com.evrivel.realityscan.HelpActivity;
import com.evrivel.realityscan.R;
import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.scan.TipsActivity;
import com.evrivel.realityscan.scan.pro.ScanProActivity;
import com.evrivel.realityscan.scan.pro.Tool;
import com.evrivel.realityscan.util.TitleBar;
import com.evrivel.realityscan.view.SnackbarView;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import com.google.ar.core.g0_2;

import kotlin.Pair;

/**
 * Binding of activity_scan_pro. Slots: 0 root, 1 title bar, 2 help, 3 settings, 4 view menu and 5 lock
 * buttons, 6 error (or guidance) and 7 status snackbars, 8 task progress bar; includes 9 controls_capture_pro,
 * 10 control_color_quality, 11 controls_review, 12 controls_crop, 13 layout_awb; ids 14 preview,
 * 15 GL surface, 16 capture effect. Dirty bits: 0x1 cameraState, 0x2 eventHandler, 0x4 a field of
 * cameraState, 0x8 full pass.
 */
public final class ScanProControlsBinding extends ScanProActivityBinding implements g0_2.Listener {
    /**
     * 17 is the slot count, slots 0 to 16, and it must match the count given to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(17);
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // The includes hang under root slot 0, and the names, slot numbers and layouts line up by
        // position, so the third entry, controls_review, lands in slot 11.
        INCLUDES.setIncludes(0,
                new String[]{"controls_capture_pro", "control_color_quality", "controls_review", "controls_crop", "layout_awb"},
                new int[]{9, 10, 11, 12, 13},
                new int[]{R.layout.controls_capture_pro, R.layout.control_color_quality, R.layout.controls_review,
                        R.layout.controls_crop, R.layout.layout_awb});
        // These ids have no binding expressions, so they are mapped to plain view slots 14 to 16.
        VIEW_IDS.put(R.id.previewView, 14);
        VIEW_IDS.put(R.id.surfaceView, 15);
        VIEW_IDS.put(R.id.surfaceView_captureEffect, 16);
    }

    /** The white balance widget, shown while the white balance tool is active. */
    public final ScanProBinding awb;
    /**
     * Each source carries the number that onClick switches on, and the five numbers must stay
     * distinct.
     */
    private final g0_2 helpClick = new g0_2(this, 1);
    private final g0_2 settingsClick = new g0_2(this, 2);
    private final g0_2 viewMenuClick = new g0_2(this, 3);
    private final g0_2 lockClick = new g0_2(this, 4);
    private final g0_2 takeMorePicturesClick = new g0_2(this, 5);
    /** The quality toggle writes its choice to the camera state, and reads it back when it changes. */
    private final StateConsumer qualityCallback = new StateConsumer(1);
    /**
     * Registered on captureControl during a full pass, with the same number 1 as qualityCallback.
     */
    private final StateSyncAction qualitySync = new StateSyncAction(this, 1);
    /**
     * Starting at -1 marks everything dirty, but the constructor's invalidateAll then replaces it
     * with 0x8.
     */
    private long dirtyFlags = -1L;

    public ScanProControlsBinding(View view) {
        // mapBindings fills the 17 slots from the inflated view, using INCLUDES and VIEW_IDS.
        this(view, ViewDataBinding.mapBindings(view, 17, INCLUDES, VIEW_IDS));
    }

    private ScanProControlsBinding(View view, Object[] bindings) {
        super(null, view, (ImageButton) bindings[2], (ImageButton) bindings[3], (ImageButton) bindings[5],
                (ImageButton) bindings[4], (ScanProBindingBase) bindings[9], (ToggleBarBinding) bindings[10],
                (CollapsiblePanelBinding) bindings[12], (CapturePanelBinding) bindings[11], (PreviewView) bindings[14],
                (ProgressBar) bindings[8], (SnackbarView) bindings[6], (SnackbarView) bindings[7],
                (GLSurfaceView) bindings[15], (View) bindings[16], (TitleBar) bindings[1]);
        // awb is the only include not handed to the super constructor, so it is held in this
        // class.
        awb = (ScanProBinding) bindings[13];
        // Each included binding is registered as a child of this one; the later calls to
        // executePendingBindings, hasPendingBindings and invalidateAll go through the same five.
        setContainedBinding(pro);
        setContainedBinding(captureControl);
        setContainedBinding(crop);
        setContainedBinding(review);
        setContainedBinding(awb);
        ((View) bindings[0]).setTag(null);
        setRootTag(view);
        // The full-pass bit makes the first executeBindings attach the listeners.
        invalidateAll();
    }

    @Override
    public void setCameraState(CaptureControls cameraState) {
        // Registration slot 0 is what onFieldChange tests, so notifications from the camera state
        // set bit 0x4.
        updateRegistration(0, cameraState);
        this.stateHolder = cameraState;
        // The flags are also read and cleared in executeBindings, so every update holds the same
        // lock.
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(196);
        requestRebind();
    }

    @Override
    public void setEventHandler(ScanProActivity eventHandler) {
        this.activity = eventHandler;
        synchronized (this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(68);
        requestRebind();
    }

    /** Ids: 1 help, 2 settings, 3 view menu, 4 lock of the active tool, 5 take more pictures. */
    @Override
    public void onClick(View view, int sourceId) {
        ScanProActivity host = activity;
        CaptureControls state = stateHolder;
        // Clicks that arrive before both the state and the activity are set are dropped.
        if (host == null || state == null) {
            return;
        }
        switch (sourceId) {
            case 1: {
                // Camera control tips while capturing, the review or crop help otherwise.
                RenderMode mode = state.getMode();
                // In Capture mode this opens TipsActivity with 2. In Review it opens HelpActivity
                // with 2, and in any other mode HelpActivity with 3.
                Intent help = mode == RenderMode.Capture
                        ? new Intent(host, TipsActivity.class).putExtra("TipsActivity.extra_tips", 2)
                        : new Intent(host, HelpActivity.class).putExtra("HelpActivity.extra_help", mode == RenderMode.Review ? 2 : 3);
                host.startActivity(help);
                return;
            }
            case 2:
                host.openSettings();
                return;
            case 3:
                host.onShowViewMenu(view);
                return;
            case 4: {
                // Locks the active tool at the camera's current value, or back to automatic when locked.
                Tool tool = state.getToolActive();
                if (tool == Tool.Focus) {
                    // When the pair's second value is true, the focus is locked and is reset to
                    // null, meaning automatic. Otherwise it becomes the pair (current focus
                    // distance, true).
                    Pair<Float, Boolean> focus = state.getManualFocusDistance();
                    boolean locked = focus != null && focus.getSecond();
                    state.setManualFocusDistance(locked ? null : new Pair<>(state.getFocusDistance(), true));
                } else if (tool == Tool.Exposure) {
                    // Locked switches to Default, and any other mode switches to Locked.
                    boolean locked = state.getManualExposure() == AutoExposureMode.Locked;
                    state.setManualExposure(locked ? AutoExposureMode.Default : AutoExposureMode.Locked);
                } else if (tool == Tool.WhiteBalance) {
                    state.setWhiteBalanceLock(!state.getWhiteBalanceLock());
                }
                return;
            }
            case 5:
                // The move back to Capture happens only when the state allows capturing.
                if (state.canCapture()) {
                    host.pushRenderMode(RenderMode.Capture);
                }
                return;
            default:
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        // The flags are copied and zeroed under the lock, so a change made while bindings run
        // marks the flags dirty again for the next pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        CaptureControls state = stateHolder;
        ScanProActivity host = activity;
        // Listeners and the fixed crop title are set only on a full pass.
        if ((flags & 0x8) != 0) {
            c1_2.h(helpButton, helpClick);
            c1_2.h(settingsButton, settingsClick);
            viewMenuButton.setOnClickListener(viewMenuClick);
            imageButtonLock.setOnClickListener(lockClick);
            // Removing before adding keeps a single registration when invalidateAll runs more than
            // once.
            captureControl.removeOnPropertyChangedCallback(qualitySync);
            captureControl.addOnPropertyChangedCallback(qualitySync);
            captureControl.setCallback(qualityCallback);
            crop.setTitle(getRoot().getResources().getString(R.string.scan_boundingBox_rotationPointCloud));
            crop.setClickListener(takeMorePicturesClick);
        }
        // 0x9 means the camera state was replaced or a full pass is running.
        if ((flags & 0x9) != 0) {
            qualityCallback.setTarget(state);
            pro.setViewModel(state);
            review.setState(state);
            crop.setViewModel(state != null ? state.getBoundingBoxState() : null);
        }
        // 0xa means the activity was replaced or a full pass is running.
        if ((flags & 0xa) != 0) {
            pro.setActivity(host);
            review.setViewModel(host);
            crop.setItemModel(host);
            awb.setActivity(host);
        }
        // Any bit reaches this block, including 0x4 from a field change. A null state skips it and
        // leaves the views as they were.
        if ((flags & 0xf) != 0 && state != null) {
            RenderMode mode = state.getMode();
            Tool tool = state.getToolActive();
            // The lock button shows only in Capture mode with a lockable tool. It is activated
            // when that tool is not in automatic mode.
            boolean toolLockable = tool == Tool.Focus || tool == Tool.Exposure || tool == Tool.WhiteBalance;
            awb.setWhiteBalanceEnabled(state.getAwbLayoutVisible());
            captureControl.setMainChecked(mode == RenderMode.Review);
            captureControl.setSecondaryChecked(state.getQuality());
            crop.setExpanded(state.getEnableProcess());
            crop.setSubtitle(state.getShowTakeMorePictures() ? getRoot().getResources().getString(R.string.action_takeMorePics) : null);
            crop.setUnit(getRoot().getResources().getString(state.getProjectHasModel() ? R.string.scan_applyAndReprocess : R.string.scan_pro_readyToProcess));
            c1_2.f(previewView, state.getCameraPreviewVisible());
            c1_2.e(viewMenuButton, mode != RenderMode.Capture);
            c1_2.e(imageButtonLock, mode == RenderMode.Capture && toolLockable);
            imageButtonLock.setActivated(toolLockable && !state.getToolActiveIsInAuto());
            // The top snackbar shows the error, or while there is none the guidance line (as on the AR screen).
            CharSequence topText = state.getErrorMessage().isEmpty() ? state.getGuidanceMessage() : state.getErrorMessage();
            errorSnackbarView.setText(topText);
            // An empty error and an empty guidance line hide the top snackbar.
            c1_2.e(errorSnackbarView, topText.length() > 0);
            snackbarView.setText(state.getStatusMessage());
            c1_2.e(snackbarView, !state.getStatusMessage().isEmpty());
            c1_2.e(progressBar, state.getTaskProgressBarVisible());
            progressBar.setIndeterminate(state.getTaskProgressBarIndeterminate());
            progressBar.setProgress(state.getTaskProgress());
            // Title texts come from the activity, so they wait until it is set.
            if (host != null) {
                titleBar.setText(host.titleFor(mode));
                titleBar.setBackText(host.backTextFor(state.getParentName(), state.getModeStack()));
            }
        }
        // Included bindings are flushed on every pass, whatever the flags say.
        pro.executePendingBindings();
        captureControl.executePendingBindings();
        review.executePendingBindings();
        crop.executePendingBindings();
        awb.executePendingBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own dirty bits decide first; otherwise the result depends on whether any of the five
            // includes has bindings pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return pro.hasPendingBindings() || captureControl.hasPendingBindings() || review.hasPendingBindings()
                || crop.hasPendingBindings() || awb.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing is enough here, because a full pass covers every group.
            dirtyFlags = 0x8;
        }
        pro.invalidateAll();
        captureControl.invalidateAll();
        review.invalidateAll();
        crop.invalidateAll();
        awb.invalidateAll();
        requestRebind();
    }

    /** Any change of the camera state re-evaluates the views bound to it. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the camera state is registered, in slot 0, so every other id is ignored.
        if (localFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x4;
        }
        return true;
    }
}
