/*
 * Binds a two-button toggle row inside a LinearLayout to three inputs: a Boolean for the row, a
 * Boolean choosing which button is selected, and a Consumer told of clicks. Each setter stores its
 * value, ORs one dirty bit in under the object lock and requests a rebind. executeBindings later
 * takes and clears those bits and refreshes only the views tied to them. Clicks return through
 * onClick, which hands the callback FALSE for id 1 and TRUE for id 2, the ids given to the two
 * listener objects.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import com.google.ar.core.g0_2;

import java.util.function.Consumer;

public final class ToggleBarBinding extends ViewDataBinding implements g0_2.Listener {
    public final ImageButton secondButton;
    public final ImageButton firstButton;
    public final g0_2 firstButtonListener;
    public final g0_2 secondButtonListener;
    public long dirtyFlags;
    public Consumer callback;
    public final LinearLayout container;
    public Boolean mainChecked;
    public Boolean secondaryChecked;

    public ToggleBarBinding(View view) {
        // Asks the library to collect three views from the layout; the private constructor expects
        // the container, first button and second button at indices 0, 1 and 2.
        this(view, ViewDataBinding.mapBindings(view, 3, null, null));
    }

    // Views are looked up once, before the superclass is set up.
    private ToggleBarBinding(View view, Object[] bindings) {
        super(null, view, 0);
        // All bits set, so bindings count as pending until invalidateAll narrows them to bit 8.
        this.dirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.container = linearLayout;
        linearLayout.setTag(null);
        ImageButton imageButton = (ImageButton) bindings[1];
        this.firstButton = imageButton;
        imageButton.setTag(null);
        ImageButton imageButton2 = (ImageButton) bindings[2];
        this.secondButton = imageButton2;
        imageButton2.setTag(null);
        setRootTag(view);
        // The ids 1 and 2 given here match the values onClick branches on.
        this.firstButtonListener = new g0_2(this, 1);
        this.secondButtonListener = new g0_2(this, 2);
        invalidateAll();
    }

    public final void setSecondaryChecked(Boolean bool) {
        this.secondaryChecked = bool;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(160);
        requestRebind();
    }

    public final void setCallback(Consumer consumer) {
        this.callback = consumer;
        synchronized (this) {
            // Bit 1 only marks the binding as pending; executeBindings reads no view state from
            // it, because the callback is looked up at click time.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(171);
        requestRebind();
    }

    public final void setMainChecked(Boolean bool) {
        this.mainChecked = bool;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(223);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean mainValue = this.mainChecked;
        Boolean secondaryValue = this.secondaryChecked;
        // Mask 10 is bits 2 and 8, so the container is refreshed after setMainChecked or
        // invalidateAll; a null Boolean unboxes to false.
        long visibilityFlags = 10L & flags;
        boolean firstSelected = false;
        boolean containerVisible = visibilityFlags != 0L ? ViewDataBinding.safeUnbox(mainValue) : false;
        // Mask 12 is bits 4 and 8, and when it matches, the buttons get opposite states. For
        // example, setSecondaryChecked(true) leaves flags at 4, so the second button is selected
        // and the first is not, while the container step is skipped because 4 & 10 is 0.
        long selectionFlags = 12L & flags;
        boolean secondSelected;
        if (selectionFlags != 0L) {
            secondSelected = ViewDataBinding.safeUnbox(secondaryValue);
            firstSelected = !secondSelected;
        } else {
            secondSelected = false;
        }
        if (visibilityFlags != 0L) {
            c1_2.e(this.container, containerVisible);
        }
        // Listeners are attached only on a full invalidation, since bit 8 is set only by
        // invalidateAll.
        if ((flags & 8) != 0) {
            this.firstButton.setOnClickListener(this.firstButtonListener);
            this.secondButton.setOnClickListener(this.secondButtonListener);
        }
        if (selectionFlags != 0L) {
            this.firstButton.setSelected(firstSelected);
            this.secondButton.setSelected(secondSelected);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public void onClick(View view, int i) {
        if (i != 1) {
            if (i == 2) {
                Consumer consumer = this.callback;
                if (consumer != null) {
                    consumer.accept(Boolean.TRUE);
                    return;
                }
                return;
            }
            return;
        }
        Consumer consumer2 = this.callback;
        if (consumer2 != null) {
            consumer2.accept(Boolean.FALSE);
        }
    }
}
