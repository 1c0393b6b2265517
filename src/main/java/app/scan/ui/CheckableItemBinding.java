/*
 * Binds one checkable row: the title, subtitle, icon and selected state held in public fields are
 * written into two text views, an image view and a check box, and the selected state also sets the
 * root layout's activated state. Each setter stores its value, sets its dirty bit under the
 * object's lock and requests a rebind. executeBindings then takes and clears the bits and writes
 * only the views whose own bit, or the full-rebind bit, is set.
 */
package app.scan.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.ViewDataBinding;

public final class CheckableItemBinding extends ViewDataBinding {
    public Drawable mIcon;
    public String mSubtitle;
    public String mTitle;
    public Boolean mIsSelected;
    public final CheckBox checkBox;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;
    // Dirty bits: 1 = title, 2 = subtitle, 4 = selected, 8 = icon, 16 = full rebind
    public long mDirtyFlags;
    public final ConstraintLayout rootLayout;

    public CheckableItemBinding(final View view) {
        // mapBindings fills a five-slot array from the layout, and the private constructor reads
        // it by position: 0 root, 1 image, 2 subtitle, 3 title, 4 check box.
        this(view, ViewDataBinding.mapBindings(view, 5, null, null));
    }

    private CheckableItemBinding(final View view, final Object[] bindings) {
        super(null, view, 0);
        checkBox = (CheckBox) bindings[4];
        imageView = (ImageView) bindings[1];
        titleView = (TextView) bindings[3];
        subtitleView = (TextView) bindings[2];
        // The -1 start value does not last, because invalidateAll at the end of the constructor
        // replaces it with the full-rebind bit 16.
        mDirtyFlags = -1L;
        checkBox.setTag(null);
        imageView.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        titleView.setTag(null);
        subtitleView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public final void setSelected(final Boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    public final void setTitle(final String mTitle) {
        this.mTitle = mTitle;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(49);
        requestRebind();
    }

    public final void setIcon(final Drawable mIcon) {
        this.mIcon = mIcon;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(75);
        requestRebind();
    }

    public final void setSubtitle(final String mSubtitle) {
        this.mSubtitle = mSubtitle;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(209);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing the bits in one locked step means a setter that runs during this
        // pass leaves its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        String mTitle = this.mTitle;
        String mSubtitle = this.mSubtitle;
        Boolean mIsSelected = this.mIsSelected;
        Drawable mIcon = this.mIcon;
        // Each mask joins one value's bit with bit 16. After setTitle alone the flags are 1, so
        // only 0x11 matches and only the title is written; after invalidateAll the flags are 16
        // and all four masks match.
        long titleDirty = 0x11L & dirtyFlags;
        long subtitleDirty = 0x12L & dirtyFlags;
        long selectedDirty = 0x14L & dirtyFlags;
        boolean selected;
        if (selectedDirty != 0L) {
            // safeUnbox turns a null Boolean into false, so an unset selection shows as unchecked.
            selected = ViewDataBinding.safeUnbox(mIsSelected);
        } else {
            selected = false;
        }
        long iconDirty = dirtyFlags & 0x18L;
        if (selectedDirty != 0L) {
            CompoundButtonBindingAdapter.setChecked(checkBox, selected);
            if (ViewDataBinding.SDK_INT >= 11) {
                rootLayout.setActivated(selected);
            }
        }
        if (iconDirty != 0L) {
            imageView.setImageDrawable(mIcon);
        }
        if (titleDirty != 0L) {
            TextViewBindingAdapter.setText(titleView, mTitle);
        }
        if (subtitleDirty != 0L) {
            TextViewBindingAdapter.setText(subtitleView, mSubtitle);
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
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
}
