/*
 * Binds four image buttons that each pick one of four exclusive choices through the four-argument
 * mModel callback, and passes a checked flag for the root layout to c1_2.e. Each button gets its
 * own listener created with an id from 1 to 4, and onClick turns that id into a call with exactly
 * one true argument. setModel and setChecked store their value, set a dirty bit and request a
 * rebind. executeBindings then applies the checked flag and, on a full rebind, attaches the
 * listeners.
 */
package app.scan.ui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;


import com.evrivel.realityscan.R;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import com.google.ar.core.g0_2;

import androidx.databinding.ViewDataBinding;

import kotlin.jvm.functions.Function4;

public final class TransformModeBinding extends DialogBinding implements g0_2.Listener {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // Dirty bits: 1 = model, 2 = checked, 4 = full rebind
    public long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    public final ImageButton firstButton;
    public final ImageButton secondButton;
    public final ImageButton thirdButton;
    public final ImageButton fourthButton;
    public final g0_2 thirdClickListener;
    public final g0_2 fourthClickListener;
    public final g0_2 firstClickListener;
    public final g0_2 secondClickListener;

    static {
        // The placeholder view has an id but no binding; it fills slot 5 of the six-slot array and
        // is not kept as a field.
        sViewsWithIds.put(R.id.gizmoPlaceholder, 5);
    }

    public TransformModeBinding(View view) {
        this(view, ViewDataBinding.mapBindings(view, 6, null, sViewsWithIds));
    }

    private TransformModeBinding(View view, Object[] bindings) {
        super(null, view, 0);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        firstButton = (ImageButton) bindings[1];
        firstButton.setTag(null);
        secondButton = (ImageButton) bindings[2];
        secondButton.setTag(null);
        thirdButton = (ImageButton) bindings[3];
        thirdButton.setTag(null);
        fourthButton = (ImageButton) bindings[4];
        fourthButton.setTag(null);
        setRootTag(view);
        // Once attached, the listener ids follow button order: first button 1, second 2, third 3,
        // fourth 4.
        thirdClickListener = new g0_2(this, 3);
        fourthClickListener = new g0_2(this, 4);
        firstClickListener = new g0_2(this, 1);
        secondClickListener = new g0_2(this, 2);
        invalidateAll();
    }

    @Override
    public final void setModel(Function4 mModel) {
        this.mModel = mModel;
        synchronized (this) {
            // A new callback needs no view update, since onClick reads mModel when a button is
            // pressed rather than during executeBindings.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(134);
        requestRebind();
    }

    @Override
    public final void setChecked(Boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(223);
        requestRebind();
    }

    @Override
    public final void onClick(View view, int id) {
        // Argument order does not follow button order: the second button (id 2) sets the third
        // argument true, and the third button (id 3) sets the second. A null callback makes a
        // click do nothing.
        switch (id) {
            case 1: {
                Function4 mModel = this.mModel;
                if (mModel != null) {
                    mModel.invoke(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
                }
                break;
            }
            case 2: {
                Function4 mModel = this.mModel;
                if (mModel != null) {
                    mModel.invoke(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
                }
                break;
            }
            case 3: {
                Function4 mModel = this.mModel;
                if (mModel != null) {
                    mModel.invoke(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
                }
                break;
            }
            case 4: {
                Function4 mModel = this.mModel;
                if (mModel != null) {
                    mModel.invoke(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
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
        Boolean mIsChecked = this.mIsChecked;
        // 6 joins the checked bit 2 with the full-rebind bit 4. safeUnbox turns a null Boolean
        // into false, so an unset flag is passed as false.
        long checkedDirty = 6L & dirtyFlags;
        boolean checked = checkedDirty != 0L ? ViewDataBinding.safeUnbox(mIsChecked) : false;
        if (checkedDirty != 0L) {
            c1_2.e(rootLayout, checked);
        }
        // Listeners are attached only on a full rebind, which invalidateAll in the constructor
        // guarantees for the first pass.
        if ((dirtyFlags & 4L) != 0L) {
            firstButton.setOnClickListener(firstClickListener);
            secondButton.setOnClickListener(secondClickListener);
            thirdButton.setOnClickListener(thirdClickListener);
            fourthButton.setOnClickListener(fourthClickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 4 matches both masks in executeBindings, so a full rebind reapplies the checked
            // state and reattaches all four listeners.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
