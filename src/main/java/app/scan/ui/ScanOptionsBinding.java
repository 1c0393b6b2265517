/*
 * Binds a popup menu of four text labels for the project detail screen from the public activity,
 * popup window and view model fields. executeBindings lazily creates four ProjectDetailAction
 * objects, points each at the current activity, and passes each label with its action and the
 * popup to c1_2.g. It also passes the view model's bounding-box flag and its inverse to c1_2.e for
 * the second and third labels. Finally it sets the third label's text to a show-grid or hide-grid
 * string according to the render-grid flag.
 */
package app.scan.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.project.ui.ProjectDetailViewModel;

import com.evrivel.realityscan.R;
import com.evrivel.realityscan.project.ProjectDetailActivity;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.ViewDataBinding;

public final class ScanOptionsBinding extends ViewDataBinding {
    public static final int DEFAULT_FLAGS;
    public ProjectDetailAction mMenuItemThree;
    public ProjectDetailAction mMenuItemFour;
    public ProjectDetailViewModel mViewModel;
    public ProjectDetailActivity mActivity;
    public PopupWindow mPopupWindow;
    public ProjectDetailAction mMenuItemOne;
    public ProjectDetailAction mMenuItemTwo;
    public long mDirtyFlags = -1L;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;

    static {
        DEFAULT_FLAGS = 0;
    }

    public ScanOptionsBinding(final View view) {
        this(view, ViewDataBinding.mapBindings(view, 5, null, null));
    }

    /**
     * mapBindings filled five slots: the root LinearLayout in 0 and the four labels in 1 to 4. One
     * observed local field is reserved in the superclass.
     */
    private ScanOptionsBinding(final View view, final Object[] bindings) {
        super(null, view, 1);
        ((LinearLayout) bindings[0]).setTag(null);
        labelOne = (TextView) bindings[1];
        labelOne.setTag(null);
        labelTwo = (TextView) bindings[2];
        labelTwo.setTag(null);
        labelThree = (TextView) bindings[3];
        labelThree.setTag(null);
        labelFour = (TextView) bindings[4];
        labelFour.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ProjectDetailActivity mActivity = this.mActivity;
        PopupWindow mPopupWindow = this.mPopupWindow;
        ProjectDetailViewModel mViewModel = this.mViewModel;
        String gridLabel = null;
        ProjectDetailAction menuItemOne;
        ProjectDetailAction menuItemTwo;
        ProjectDetailAction menuItemThree;
        ProjectDetailAction menuItemFour;
        // The menu actions are cached and bound to the current activity
        if ((dirtyFlags & 0x26L) != 0L && mActivity != null) {
            menuItemOne = this.mMenuItemOne;
            if (menuItemOne == null) {
                menuItemOne = new ProjectDetailAction(3);
                this.mMenuItemOne = menuItemOne;
            }
            menuItemOne.activity = mActivity;
            menuItemTwo = this.mMenuItemTwo;
            if (menuItemTwo == null) {
                menuItemTwo = new ProjectDetailAction(0);
                this.mMenuItemTwo = menuItemTwo;
            }
            menuItemTwo.activity = mActivity;
            menuItemThree = mMenuItemThree;
            if (menuItemThree == null) {
                menuItemThree = new ProjectDetailAction(1);
                mMenuItemThree = menuItemThree;
            }
            menuItemThree.activity = mActivity;
            menuItemFour = mMenuItemFour;
            if (menuItemFour == null) {
                menuItemFour = new ProjectDetailAction(2);
                mMenuItemFour = menuItemFour;
            }
            menuItemFour.activity = mActivity;
        } else {
            menuItemOne = null;
            menuItemTwo = null;
            menuItemThree = null;
            menuItemFour = null;
        }
        boolean renderGrid = false;
        boolean showBoundingBox;
        boolean hideBoundingBox;
        // 0x39 covers bits 1, 8, 16 and 32. A change reported for field 184 sets only bit 8, so
        // only the bounding-box state is recomputed. A change for field 163 sets bit 16 and
        // refreshes only the grid text.
        if ((0x39L & dirtyFlags) != 0L) {
            if ((dirtyFlags & 0x29L) != 0L) {
                if (mViewModel != null) {
                    // A null view model counts as not showing the bounding box, so hideBoundingBox
                    // becomes true.
                    showBoundingBox = mViewModel.getShowBoundingBox();
                } else {
                    showBoundingBox = false;
                }
                hideBoundingBox = !showBoundingBox;
            } else {
                showBoundingBox = false;
                hideBoundingBox = false;
            }
            long gridDirty = dirtyFlags & 0x31L;
            if (gridDirty != 0L) {
                if (mViewModel != null) {
                    renderGrid = mViewModel.getRenderGrid();
                }
                if (gridDirty != 0L) {
                    // This extra bit is set only on the local copy; mDirtyFlags was already
                    // cleared above.
                    dirtyFlags |= renderGrid ? 128L : 64L;
                }
                // For example, renderGrid true picks scan_hideGrid, and false, including the null
                // view model case, picks scan_showGrid.
                gridLabel = labelThree.getResources().getString(renderGrid ? R.string.scan_hideGrid : R.string.scan_showGrid);
            }
        } else {
            showBoundingBox = false;
            hideBoundingBox = false;
        }
        if ((0x26L & dirtyFlags) != 0L) {
            // Labels and actions are not paired in field order: labelOne gets code 3, labelTwo
            // code 2, labelThree code 0 and labelFour code 1.
            c1_2.g(labelOne, menuItemOne, mPopupWindow);
            c1_2.g(labelTwo, menuItemFour, mPopupWindow);
            c1_2.g(labelThree, menuItemTwo, mPopupWindow);
            c1_2.g(labelFour, menuItemThree, mPopupWindow);
        }
        if ((dirtyFlags & 0x29L) != 0L) {
            c1_2.e(labelTwo, showBoundingBox);
            c1_2.e(labelThree, hideBoundingBox);
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            TextViewBindingAdapter.setText(labelThree, gridLabel);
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
            // 32 is the full-rebind bit, and it matches every mask in executeBindings.
            mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only local field 0 is watched. Field id 0 sets bit 1, 184 sets bit 8 and 163 sets bit
        // 16; anything else returns false.
        if (localFieldId == 0) {
            if (fieldId == 0) {
                synchronized (this) {
                    mDirtyFlags |= 1L;
                    return true;
                }
            }
            if (fieldId == 184) {
                synchronized (this) {
                    mDirtyFlags |= 8L;
                    return true;
                }
            }
            if (fieldId == 163) {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                    return true;
                }
            }
        }
        return false;
    }
}
