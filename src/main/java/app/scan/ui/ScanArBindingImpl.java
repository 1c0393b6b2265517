/*
 * Binds the AR scan screen's views to an ArCaptureState view model and a ScanArActivity host.
 * Setters and observed property changes set bits in dirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock, recomputes only the values
 * whose masks are hit, and writes them into the views and the two included layouts. Taps come back
 * through keyed callbacks into onClick, the switch through onCheckedChanged, and the capture
 * button through a cached PointCloudToggle; each reaches the activity only when one is set.
 */
package app.scan.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import app.arcamera.ArCaptureState;
import androidx.databinding.ViewDataBinding;
import com.evrivel.realityscan.R;
import com.evrivel.realityscan.scan.ar.ScanArActivity;
import com.evrivel.realityscan.view.CollapsiblePanelLayout;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.google.ar.core.g0_2;
import app.scan.CaptureViewModel;
import app.scan.ResultState;
import app.scan.RunningState;

/**
 * AR 스캔 화면의 데이터 바인딩 구현입니다.
 */
public final class ScanArBindingImpl extends ScanArBindingBase
        implements g0_2.Listener {

    /**
     * 포함된 레이아웃 정보.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(8);

    public final ImageButton modeButton;

    public final Switch autoSwitch;

    static {
        // The view at slot 0 holds the last-capture include at binding index 6 and the
        // capture-button include at index 7. The private constructor casts bindings[6] and
        // bindings[7] to those types, so these indexes must stay in step.
        INCLUDES.setIncludes(0,
                new String[]{"layout_last_capture", "layout_capture_button"},
                new int[]{6, 7},
                new int[]{R.layout.layout_last_capture,
                        R.layout.layout_capture_button});
    }

    /**
     * Passes key 4, which onCheckedChanged ignores; every change goes to the activity's
     * onAutoCaptureChanged.
     */
    public final CompoundButton.OnCheckedChangeListener switchAutoCheckedChange;

    /**
     * mCallback22, mCallback21 and mCallback20 are built with keys 1, 2 and 3 and attached to
     * flashButton, the capture-button include and modeButton; onClick's cases must keep matching
     * these keys.
     */
    public final g0_2 mCallback20;

    public final g0_2 mCallback21;

    public final g0_2 mCallback22;

    public PointCloudToggle mcaptureButtonClickVar;

    /**
     * 갱신이 필요한 바인딩을 나타내는 비트 플래그.
     */
    public long dirtyFlags = -1L;

    /**
     * @param root 루트 뷰
     */
    public ScanArBindingImpl(View root) {
        this(root, ViewDataBinding.mapBindings(root, 8, INCLUDES, null));
    }

    private ScanArBindingImpl(View root, Object[] bindings) {
        super(null, root,
                (ImageButton) bindings[1],
                (ImageButton) bindings[2],
                (ShutterButtonBinding) bindings[7],
                (ImageViewBinding) bindings[6],
                (CollapsiblePanelLayout) bindings[0],
                (TextView) bindings[3]);

        this.flashButton.setTag(null);
        this.captureButton.setTag(null);
        // Links each include back to this binding when it is present. invalidateAll and
        // executeBindings call both includes with no null check, so the layout must contain them.
        if (this.captureButtonLayout != null) {
            this.captureButtonLayout.containingBinding = this;
        }
        if (this.lastCaptureLayout != null) {
            this.lastCaptureLayout.containingBinding = this;
        }
        this.modeButton = (ImageButton) bindings[4];
        this.modeButton.setTag(null);
        this.autoSwitch = (Switch) bindings[5];
        this.autoSwitch.setTag(null);
        this.panelLayout.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        this.switchAutoCheckedChange = (buttonView, isChecked) -> onCheckedChanged(4, buttonView, isChecked);
        this.mCallback21 = new g0_2(this, 2);
        this.mCallback22 = new g0_2(this, 1);
        this.mCallback20 = new g0_2(this, 3);
        // invalidateAll replaces the initial -1 with 0x800 alone, so the first pass writes every
        // view and listener.
        invalidateAll();
    }

    /**
     * Key 1 flips the AR view to the opposite of showPhotos and needs both the activity and the
     * view model. Keys 2 and 3 need only the activity. If a target is missing, the tap does
     * nothing.
     */
    @Override
    public final void onClick(View view, int key1) {
        boolean isArMode;
        switch (key1) {
            case 1:
                ScanArActivity actBinding = activity;
                ArCaptureState captureState = viewModel;
                if (actBinding != null) {
                    if (captureState != null) {
                        isArMode = captureState.getShowPhotos();
                        actBinding.toggleArView(!isArMode);
                    }
                }
                break;
            case 2:
                ScanArActivity activity2 =
                        activity;
                if (activity2 != null) {
                    activity2
                            .handleCaptureTap();
                }
                break;
            case 3:
                ScanArActivity activity3 =
                        activity;
                if (activity3 != null) {
                    activity3
                            .onReviewPressed();
                }
                break;
            default:
                break;
        }
    }

    public final void onCheckedChanged(int key1, CompoundButton buttonView,
                                       boolean isChecked) {
        ScanArActivity activity =
                this.activity;
        if (activity != null) {
            activity
                    .onAutoCaptureChanged(buttonView, isChecked);
        }
    }

    /**
     * 변경 플래그에 따라 바인딩된 뷰들을 갱신합니다.
     */
    @Override
    public final void executeBindings() {
        // Reading and zeroing the flags in one locked step means bits set by a setter during this
        // pass go into the fresh word and cause another rebind, instead of being wiped.
        long localDirtyFlags;
        synchronized (this) {
            localDirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ScanArActivity activity = this.activity;
        ArCaptureState captureState = this.viewModel;
        PointCloudToggle captureClickHandler;
        // Every mask below contains 0x800, the bit invalidateAll sets, so a full rebuild
        // refreshes every view. The cached handler is reused and only its target activity is
        // replaced.
        if ((localDirtyFlags & 0x808L) != 0L && activity != null) {
            captureClickHandler = this.mcaptureButtonClickVar;
            if (captureClickHandler == null) {
                captureClickHandler = new PointCloudToggle();
                this.mcaptureButtonClickVar = captureClickHandler;
            }
            captureClickHandler.e = activity;
        } else {
            // Without an activity, the capture button gets a null listener below, so its taps do
            // nothing.
            captureClickHandler = null;
        }
        boolean enabledBelowMax = true;
        boolean captureLayoutEnabled = false;
        ResultState state;
        boolean isRecording;
        boolean isRunning;
        boolean canCapture;
        boolean captureSelected;
        boolean hasCaptures;
        int belowMax;
        boolean isArMode;
        String statusMessage;
        // 0xff4 is the union of every view-model mask. When none of its bits is set, no getter on
        // the model is called and the values keep the defaults below.
        if ((0xff4L & localDirtyFlags) != 0L) {
            // Mask 0xa04 reads the auto-capture state; a null model or a null state gives false
            // for both isRecording and isRunning.
            if ((localDirtyFlags & 0xa04L) != 0L) {
                if (captureState != null) {
                    state = captureState.getAutoCapture();
                } else {
                    state = null;
                }
                if (state != null) {
                    isRecording = state.isRecording();
                } else {
                    isRecording = false;
                }
                isRunning = state instanceof RunningState;
            } else {
                isRunning = false;
                isRecording = false;
                state = null;
            }
            canCapture = (localDirtyFlags & 0x844L) != 0L && captureState != null
                    ? captureState.getHasPointCloud() : false;
            captureSelected = (localDirtyFlags & 0x884L) != 0L && captureState != null
                    ? captureState.getShowCapturePointCloud()
                    : false;
            // Mask 0xe14 covers the changes that can move the photo count, the photo limit or the
            // auto-capture state. A null model reads as 0 photos with a limit of 0, which counts
            // as being at the limit.
            long countMask = localDirtyFlags & 0xe14L;
            if (countMask != 0L) {
                int count;
                int maxCount;
                if (captureState != null) {
                    count = captureState.getPhotoCount();
                    maxCount = captureState.getPhotoLimit();
                } else {
                    count = 0;
                    maxCount = 0;
                }
                // flashButton is enabled only when at least one photo exists.
                hasCaptures = (localDirtyFlags & 0x814L) != 0L && count > 0;
                if (count < maxCount) {
                    belowMax = 1;
                } else {
                    belowMax = 0;
                }
                // At or above the limit, bit 0x1000 is set so that isRunning is read again below,
                // even when mask 0xa04 missed.
                if (countMask != 0L) {
                    if (belowMax != 0) {
                        localDirtyFlags |= 0x2000L;
                    } else {
                        localDirtyFlags |= 0x1000L;
                    }
                }
            } else {
                belowMax = 0;
                hasCaptures = false;
            }
            statusMessage = (localDirtyFlags & 0x904L) != 0L && captureState != null
                    ? captureState.getAutoCaptureGuidance()
                    : null;
            isArMode = (localDirtyFlags & 0x824L) != 0L && captureState != null
                    ? captureState.getShowPhotos() : false;
        } else {
            isRunning = false;
            canCapture = false;
            captureSelected = false;
            isArMode = false;
            belowMax = 0;
            hasCaptures = false;
            isRecording = false;
            state = null;
            statusMessage = null;
        }
        if ((localDirtyFlags & 0x1000L) != 0L) {
            // Falls back to state when the model is null; state is then also null, which gives
            // false.
            isRunning = (captureState != null ? captureState.getAutoCapture() : state) instanceof RunningState;
        }
        long countMask = localDirtyFlags & 0xe14L;
        if (countMask != 0L) {
            // Example: 5 photos of 10 enables the capture-button include outright. 10 of 10
            // enables it only while auto-capture is a RunningState. A null model (0 of 0) leaves
            // it disabled.
            captureLayoutEnabled = belowMax == 0 ? isRunning : enabledBelowMax;
        }
        if ((localDirtyFlags & 0x814L) != 0L) {
            this.flashButton.setEnabled(hasCaptures);
        }
        // Listeners are attached only on a full rebind, which the constructor's invalidateAll
        // guarantees once.
        if ((localDirtyFlags & 0x800L) != 0L) {
            this.flashButton
                    .setOnClickListener(this.mCallback22);
            this.captureButtonLayout
                    .setClickListener(this.mCallback21);
            c1_2.h(this.modeButton, this.mCallback20);
            this.autoSwitch
                    .setOnCheckedChangeListener(this.switchAutoCheckedChange);
        }
        if ((localDirtyFlags & 0x824L) != 0L) {
            this.flashButton.setSelected(isArMode);
        }
        if ((localDirtyFlags & 0x844L) != 0L) {
            this.captureButton.setEnabled(canCapture);
        }
        // A new activity or a full rebind reattaches the capture listener, which is null when
        // there is no activity, and passes the activity to the last-capture include.
        if ((localDirtyFlags & 0x808L) != 0L) {
            this.captureButton
                    .setOnClickListener(captureClickHandler);
            this.lastCaptureLayout.setStatusModel(activity);
        }
        if ((localDirtyFlags & 0x884L) != 0L) {
            this.captureButton.setSelected(captureSelected);
        }
        // canRecord follows RunningState, while the recording flag and the switch both follow
        // isRecording.
        if ((localDirtyFlags & 0xa04L) != 0L) {
            this.captureButtonLayout
                    .setCanRecord(isRunning);
            this.captureButtonLayout
                    .setRecording(isRecording);
            CompoundButtonBindingAdapter.setChecked(this.autoSwitch, isRecording);
        }
        if (countMask != 0L) {
            this.captureButtonLayout
                    .setEnabledState(captureLayoutEnabled);
        }
        // The include receives the model itself, null included, only when the model is swapped or
        // fully rebound.
        if ((0x804L & localDirtyFlags) != 0L) {
            this.lastCaptureLayout.setIconModel(captureState);
        }
        if ((localDirtyFlags & 0x904L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, statusMessage);
        }
        // Both includes are flushed on every pass, so their own pending changes apply together
        // with this one.
        this.lastCaptureLayout.executePendingBindings();
        this.captureButtonLayout
                .executePendingBindings();
    }

    /**
     * Registers the model as local field 2, so its changes reach onFieldChange case 2, then sets
     * bit 4, which is part of every view-model mask.
     */
    public final void setViewModel(ArCaptureState model) {
        updateRegistration(2, model);
        this.viewModel = model;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(196);
        requestRebind();
    }

    /**
     * The activity is stored but not observed; bit 8 refreshes only the capture listener and the
     * last-capture include's status model.
     */
    public final void setActivity(ScanArActivity host) {
        this.activity = host;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }

    /** The point-cloud button: shows or hides the point cloud while capturing. */
    public static final class PointCloudToggle implements View.OnClickListener {
        /**
         * Assigned the current activity in executeBindings; the listener is installed only when an
         * activity is present.
         */
        public ScanArActivity e;

        @Override
        public void onClick(View view) {
            e.onToggleCapturePointCloud(view);
        }
    }

    /**
     * 대기 중인 바인딩이 있는지 확인합니다.
     * @return boolean
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.lastCaptureLayout.hasPendingBindings()) {
            return true;
        }
        if (this.captureButtonLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * 모든 바인딩을 다시 갱신하도록 표시합니다.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags instead of OR-ing into them, which drops specific bits; 0x800
            // alone already triggers every mask.
            this.dirtyFlags = 2048L;
        }
        // Invalidates the includes too, so the flush at the end of executeBindings rewrites them
        // fully.
        this.lastCaptureLayout.invalidateAll();
        this.captureButtonLayout
                .invalidateAll();
        requestRebind();
    }

    /**
     * @return 변경이 반영되었는지 여부
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object,
                                       int fieldId) {
        // Slots 0 and 1 react only to fieldId 0, the whole-object change, and set bits 1 and 2.
        // Slot 2 is the view model registered by setViewModel.
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                    }
                    return true;
                }
                break;
            case 1:
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                    }
                    return true;
                }
                break;
            case 2:
                return onChangeViewModel(
                        (ArCaptureState) object, fieldId);

            default:
                break;
        }
        return false;
    }

    /**
     * 뷰모델의 필드 변경을 변경 플래그에 반영합니다.
     * @return boolean
     */
    private boolean onChangeViewModel(ArCaptureState object, int fieldId) {
        // Each recognized fieldId sets one bit that the masks in executeBindings read. 0 sets 4
        // (every view-model value), 141 sets 0x10 (photo count), 189 sets 0x20 (showPhotos), 70
        // sets 0x40 (hasPointCloud), 185 sets 0x80 (point-cloud selection), 24 sets 0x100
        // (guidance text), 22 sets 0x200 (auto-capture state) and 142 sets 0x400
        // (count-versus-limit check). Any other id returns false and leaves the flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        if (fieldId == 141) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }
            return true;
        }
        if (fieldId == 189) {
            synchronized (this) {
                this.dirtyFlags |= 32L;
            }
            return true;
        }
        if (fieldId == 70) {
            synchronized (this) {
                this.dirtyFlags |= 64L;
            }
            return true;
        }
        if (fieldId == 185) {
            synchronized (this) {
                this.dirtyFlags |= 128L;
            }
            return true;
        }
        if (fieldId == 24) {
            synchronized (this) {
                this.dirtyFlags |= 256L;
            }
            return true;
        }
        if (fieldId == 22) {
            synchronized (this) {
                this.dirtyFlags |= 512L;
            }
            return true;
        }
        if (fieldId == 142) {
            synchronized (this) {
                this.dirtyFlags |= 1024L;
            }
            return true;
        }
        return false;
    }
}
