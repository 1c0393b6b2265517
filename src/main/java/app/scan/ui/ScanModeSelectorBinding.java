/*
 * Concrete binding for the scan mode chooser, where three included checkable rows stand for the
 * AR, object and standard modes. The constructor maps the layout, links each row back to this
 * binding and creates four listeners, each given one of the ids that onClick switches on. Row
 * clicks pass a mode number to mOnModeChanged, and id 4 calls mOnAction. setMode marks the mode
 * bit and requests a rebind; executeBindings then checks the row that matches the mode and flushes
 * the rows. The first pass, started by invalidateAll, also loads each row's icon, texts and click
 * listener.
 */
package app.scan.ui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;



import com.evrivel.realityscan.R;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import androidx.appcompat.content.res.AppCompatResources;
import com.google.ar.core.g0_2;

import androidx.databinding.ViewDataBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScanModeSelectorBinding extends ModeSelectorBaseBinding implements g0_2.Listener {
    public static final ViewDataBinding.IncludedLayouts MODE_ITEMS_LAYOUT = new ViewDataBinding.IncludedLayouts(7);
    public static final SparseIntArray sViewsWithIds;
    // Dirty bits: 1, 2, 4 = included items, 8 = mode, 64 = full rebind
    public long mDirtyFlags = -1L;
    public final g0_2 clickListenerOne;
    public final g0_2 clickListenerTwo;
    public final g0_2 clickListenerThree;
    public final g0_2 clickListenerFour;

    static {
        // The root in slot 0 contains three includes of the same row layout, placed in slots 2, 3
        // and 4 of the seven-slot array that mapBindings fills.
        MODE_ITEMS_LAYOUT.setIncludes(0, new String[]{"layout_scanning_mode", "layout_scanning_mode", "layout_scanning_mode"}, new int[]{2, 3, 4},
                new int[]{R.layout.layout_scanning_mode, R.layout.layout_scanning_mode, R.layout.layout_scanning_mode});
        sViewsWithIds = new SparseIntArray();
        // These two views have ids but no bindings; they only occupy slots 5 and 6 and are not
        // kept as fields.
        sViewsWithIds.put(R.id.bottomSheetDragHandle, 5);
        sViewsWithIds.put(R.id.textView_chooseMode, 6);
    }

    public ScanModeSelectorBinding(final View view) {
        this(view, ViewDataBinding.mapBindings(view, 7, MODE_ITEMS_LAYOUT, sViewsWithIds));
    }

    private ScanModeSelectorBinding(final View view, final Object[] bindings) {
        // Slot 4 becomes optionOne, and slots 2 and 3 become optionTwo and optionThree, so the
        // field order does not follow the slot order.
        super(null, view, (Button) bindings[1], (CheckableItemBinding) bindings[4], (CheckableItemBinding) bindings[2], (CheckableItemBinding) bindings[3]);
        actionButton.setTag(null);
        final ViewDataBinding optionOne = this.optionOne;
        // Setting containingBinding lets each row's rebind requests go through this parent
        // binding; a null row is skipped.
        if (optionOne != null) {
            optionOne.containingBinding = this;
        }
        final ViewDataBinding optionTwo = this.optionTwo;
        if (optionTwo != null) {
            optionTwo.containingBinding = this;
        }
        final ViewDataBinding optionThree = this.optionThree;
        if (optionThree != null) {
            optionThree.containingBinding = this;
        }
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(view);
        clickListenerOne = new g0_2(this, 3);
        clickListenerTwo = new g0_2(this, 1);
        clickListenerThree = new g0_2(this, 4);
        clickListenerFour = new g0_2(this, 2);
        invalidateAll();
    }

    @Override
    public final void setMode(final int mMode) {
        this.mMode = mMode;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(167);
        requestRebind();
    }

    @Override
    public final void onClick(final View view, final int id) {
        // Ids map as follows: 1 gives mode 3, 2 gives mode 2, 3 gives mode 1, and 4 runs
        // mOnAction. Each callback is skipped while null, and unknown ids do nothing.
        switch (id) {
            case 1: {
                final Function1 mOnModeChanged = this.mOnModeChanged;
                if (mOnModeChanged != null) {
                    mOnModeChanged.invoke(3);
                }
                break;
            }
            case 2: {
                final Function1 mOnModeChanged = this.mOnModeChanged;
                if (mOnModeChanged != null) {
                    mOnModeChanged.invoke(2);
                }
                break;
            }
            case 3: {
                final Function1 mOnModeChanged = this.mOnModeChanged;
                if (mOnModeChanged != null) {
                    mOnModeChanged.invoke(1);
                }
                break;
            }
            case 4: {
                final Function0 mOnAction = this.mOnAction;
                if (mOnAction != null) {
                    mOnAction.invoke();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        final int mMode = this.mMode;
        // 0x48 joins the mode bit 8 with the full-rebind bit 64, so the selection is recomputed
        // after setMode or invalidateAll. The false values in the else branch are never applied,
        // since the rows are only updated under the same test.
        final long modeDirty = 0x48L & dirtyFlags;
        boolean arSelected;
        boolean objectSelected;
        boolean standardSelected;
        if (modeDirty != 0L) {
            standardSelected = mMode == 2;
            arSelected = mMode == 1;
            objectSelected = mMode == 3;
        } else {
            arSelected = false;
            objectSelected = false;
            standardSelected = false;
        }
        // Only a full rebind loads icons and strings and attaches listeners. The AR row gets the
        // id-3 listener (mode 1), the object row the id-1 listener (mode 3) and the standard row
        // the id-2 listener (mode 2), matching the mode tests above.
        if ((dirtyFlags & 0x40L) != 0L) {
            c1_2.h(actionButton, clickListenerThree);
            optionOne.root.setOnClickListener(clickListenerOne);
            optionOne.setIcon(AppCompatResources.getDrawable(root.getContext(), R.drawable.ic_mode_ar));
            optionOne.setSubtitle(root.getResources().getString(R.string.settings_scanMode_ar));
            optionOne.setTitle(root.getResources().getString(R.string.settings_scanMode_ar_desc));
            optionTwo.root.setOnClickListener(clickListenerTwo);
            optionTwo.setIcon(AppCompatResources.getDrawable(root.getContext(), R.drawable.ic_mode_object));
            optionTwo.setSubtitle(root.getResources().getString(R.string.settings_scanMode_object));
            optionTwo.setTitle(root.getResources().getString(R.string.settings_scanMode_object_desc));
            optionThree.root.setOnClickListener(clickListenerFour);
            optionThree.setIcon(AppCompatResources.getDrawable(root.getContext(), R.drawable.ic_mode_standard));
            optionThree.setSubtitle(root.getResources().getString(R.string.settings_scanMode_standard));
            optionThree.setTitle(root.getResources().getString(R.string.settings_scanMode_standard_desc));
        }
        if (modeDirty != 0L) {
            // A mode outside 1 to 3, such as the default 0, leaves all three rows unchecked.
            optionOne.setSelected(arSelected);
            optionTwo.setSelected(objectSelected);
            optionThree.setSelected(standardSelected);
        }
        // The rows are flushed on every pass, not only when a bit is set, so values just pushed
        // into them reach their views in this same pass.
        optionTwo.executePendingBindings();
        optionThree.executePendingBindings();
        optionOne.executePendingBindings();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in any included row also counts, since this binding's pass is what flushes
        // the rows.
        if (optionTwo.hasPendingBindings()) {
            return true;
        }
        if (optionThree.hasPendingBindings()) {
            return true;
        }
        if (optionOne.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 64L;
        }
        // Each row is invalidated as well, so a full rebind of this screen also rewrites every
        // row's views.
        optionTwo.invalidateAll();
        optionThree.invalidateAll();
        optionOne.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Field id 0 on local fields 0 to 2 sets bit 1, 2 or 4 and returns true. Any other
        // combination returns false and leaves the flags alone.
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 1L;
                        return true;
                    }
                }
                break;
            case 1:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 2L;
                        return true;
                    }
                }
                break;
            case 2:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4L;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
