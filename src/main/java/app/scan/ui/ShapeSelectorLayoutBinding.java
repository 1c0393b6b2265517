/*
 * Concrete shape picker binding: clicking the box or cylinder button writes that shape into the
 * bound BoundingBoxSettings. executeBindings then marks whichever button matches the model's
 * current shape as selected. The model is observed in slot 0, so its own property changes return
 * through onFieldChange, set a dirty bit and trigger a rebind without another setter call. The
 * isSelected flag is handed to c1_2.e for the root layout. Every read or write of dirtyFlags
 * inside the binding happens under the object lock.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;
import app.scene.BoundingBoxSettings;

import com.evrivel.realityscan.model.BoundingBox;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import com.google.ar.core.g0_2;

public final class ShapeSelectorLayoutBinding extends ShapeSelectorBinding implements g0_2.Listener {

    // Bit set of the variables changed since the last executeBindings()
    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;
    public final g0_2 boxListener;
    public final g0_2 cylinderListener;

    public ShapeSelectorLayoutBinding(View view) {
        // Three slots are filled by tag: the root at 0, the box button at 1 and the cylinder
        // button at 2.
        this(view, ViewDataBinding.mapBindings(view, 3, null, null));
    }

    private ShapeSelectorLayoutBinding(View view, Object[] views) {
        super(null, view, (ImageButton) views[1], (ImageButton) views[2]);
        boxButton.setTag(null);
        cylinderButton.setTag(null);
        rootLayout = (ConstraintLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(view);
        boxListener = new g0_2(this, 1);
        cylinderListener = new g0_2(this, 2);
        invalidateAll();
    }

    @Override
    public final void setViewModel(BoundingBoxSettings viewModel) {
        // Registration moves to the new model first, so a model swapped out can no longer mark
        // this binding dirty; null stops observation.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(196);
        requestRebind();
    }

    @Override
    public final void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
        synchronized (this) {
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
                BoundingBoxSettings boundingBoxSettings = viewModel;
                if (boundingBoxSettings != null) {
                    // Only the model is written here; the buttons reflect the shape in a later
                    // executeBindings pass once bit 0x1, 0x4 or 0x8 is set.
                    boundingBoxSettings.setBbShape(BoundingBox.Shape.Box);
                }
            }
            case 2 -> {
                BoundingBoxSettings boundingBoxSettings = viewModel;
                if (boundingBoxSettings != null) {
                    boundingBoxSettings.setBbShape(BoundingBox.Shape.Cylinder);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        Boolean isSelected;
        BoundingBoxSettings boundingBoxSettings;
        BoundingBox.Shape bbShape;
        boolean boxButtonSelected = false, cylinderButtonSelected = false, selected = false;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        boundingBoxSettings = viewModel;
        isSelected = this.isSelected;
        // The 0xd mask combines a model swap (0x1), a model change with field id 29 (0x4) and a
        // full invalidation (0x8). A null model gives a null shape, which leaves both buttons
        // unselected.
        if ((flags & 0xd) != 0) {
            if (boundingBoxSettings != null) {
                bbShape = boundingBoxSettings.getBbShape();
            } else {
                bbShape = null;
            }
            boxButtonSelected = bbShape == BoundingBox.Shape.Box;
            cylinderButtonSelected = bbShape == BoundingBox.Shape.Cylinder;
        }
        // The 0xa mask combines setSelected (0x2) and a full invalidation, and a null flag unboxes
        // to false. For example, setSelected(true) sets only 0x2, so the shape block is skipped
        // and only c1_2.e receives true.
        if ((flags & 0xa) != 0) {
            selected = safeUnbox(isSelected);
        }
        // Only invalidateAll sets 0x8, so the click listeners are attached on the first pass after
        // construction and again after each full invalidation.
        if ((flags & 0x8) != 0) {
            boxButton.setOnClickListener(boxListener);
            cylinderButton.setOnClickListener(cylinderListener);
        }
        if ((flags & 0xd) != 0) {
            boxButton.setSelected(boxButtonSelected);
            cylinderButton.setSelected(cylinderButtonSelected);
        }
        if ((flags & 0xa) != 0) {
            c1_2.e(rootLayout, selected);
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
            dirtyFlags = 0x8;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only one registered and holds the view model; returning true asks the
        // library to schedule a rebind.
        switch (localFieldId) {
            case 0 -> {
                return viewModel((BoundingBoxSettings) object, fieldId);
            }
        }
        return false;
    }

    private boolean viewModel(BoundingBoxSettings object, int fieldId) {
        switch (fieldId) {
            // Field id 0 is handled like replacing the model, setting the same 0x1 bit that
            // setViewModel sets.
            case 0 -> {
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
            }
            // Id 29 sets 0x4, which reaches only the shape refresh; any other id returns false and
            // leaves the views alone.
            case 29 -> {
                synchronized (this) {
                    dirtyFlags |= 0x4;
                }
                return true;
            }
        }
        return false;
    }

}
