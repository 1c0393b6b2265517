/*
 * Binds the pro scan controls: a white balance button and a lock button whose clicks go to the
 * bound ScanProActivity, and a root layout that is passed the whiteBalanceEnabled flag through
 * c1_2.e. Each setter ORs its own bit into dirtyFlags and requests a rebind. executeBindings then
 * copies and clears the bits under the object lock and touches only the views tied to them.
 * Listener ids 1 and 2 are what onClick uses to tell the two buttons apart.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;
import app.camera5.CaptureControls;

import com.evrivel.realityscan.scan.pro.ScanProActivity;
import com.evrivel.realityscan.scan.pro.Tool;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import com.google.ar.core.g0_2;

public final class ScanProBinding extends ViewDataBinding implements g0_2.Listener {

    public final ConstraintLayout rootLayout;
    public final Button whiteBalanceButton;
    public final Button lockButton;
    public ScanProActivity activity;
    public Boolean whiteBalanceEnabled;
    public final g0_2 whiteBalanceListener;
    public final g0_2 lockListener;
    // Bit set of the variables changed since the last executeBindings()
    public long dirtyFlags;

    public ScanProBinding(View view) {
        // Three slots are filled by tag: the root layout at 0, the white balance button at 1 and
        // the lock button at 2, so no id map is needed.
        this(view, ViewDataBinding.mapBindings(view, 3, null, null));
    }

    private ScanProBinding(View view, Object[] views) {
        super(null, view, 0);
        whiteBalanceButton = (Button) views[1];
        lockButton = (Button) views[2];
        // -1 keeps every bit pending while construction runs; invalidateAll below narrows it to
        // 0x4.
        dirtyFlags = -1;
        whiteBalanceButton.setTag(null);
        lockButton.setTag(null);
        rootLayout = (ConstraintLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(view);
        whiteBalanceListener = new g0_2(this, 1);
        lockListener = new g0_2(this, 2);
        invalidateAll();
    }

    public final void setActivity(ScanProActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 0x1 has no branch in executeBindings because onClick reads the activity field at
            // click time, so this rebind updates no view.
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(68);
        requestRebind();
    }

    public final void setWhiteBalanceEnabled(Boolean whiteBalanceEnabled) {
        this.whiteBalanceEnabled = whiteBalanceEnabled;
        synchronized (this) {
            // Bit 0x2 lies inside the 0x6 mask, so the next pass hands the new flag to c1_2.e.
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(223);
        requestRebind();
    }

    // The index is the id given to the listener in the constructor
    @Override
    public final void onClick(View view, int index) {
        switch (index) {
            case 1 -> {
                ScanProActivity scanProActivity = activity;
                if (scanProActivity != null) {
                    scanProActivity.onToolSelected(Tool.WhiteBalance);
                }
            }
            case 2 -> {
                ScanProActivity scanProActivity = activity;
                if (scanProActivity != null) {
                    CaptureControls viewModel = scanProActivity.getScanState();
                    // Back to automatic white balance: the lock is released.
                    viewModel.setWhiteBalanceLock(false);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        Boolean whiteBalanceEnabled;
        boolean enabled;
        synchronized (this) {
            // Copying and clearing under the lock means a setter that runs during a pass sets a
            // fresh bit and gets its own later pass instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        whiteBalanceEnabled = this.whiteBalanceEnabled;
        // The flag is unboxed only when bit 0x2 or 0x4 is set, and a null Boolean unboxes to
        // false. For example, setWhiteBalanceEnabled(true) sets 0x2, 0x2 & 0x6 is nonzero, and
        // true is passed to c1_2.e.
        enabled = (flags & 0x6) != 0? safeUnbox(
                whiteBalanceEnabled) : false;
        // Only invalidateAll sets 0x4, so the listeners are reattached only after a full
        // invalidation, such as the one in the constructor.
        if ((flags & 0x4) != 0) {
            whiteBalanceButton.setOnClickListener(whiteBalanceListener);
            lockButton.setOnClickListener(lockListener);
        }
        if ((flags & 0x6) != 0) {
            c1_2.e(rootLayout, enabled);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding was built with zero observable slots, so no registered field exists to
        // report a change.
        return false;
    }

}
