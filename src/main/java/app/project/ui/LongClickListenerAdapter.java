/*
 * A long-click listener used by two list adapters: kind 0 treats owner as a CaptureTileAdapter and
 * any other kind treats it as a ProjectListAdapter. Outside selection mode it reads the holder's
 * current adapter position. It then passes the item at that index to the adapter's long-press
 * callback and reports the event as consumed. In selection mode it does nothing and returns false,
 * so the view's normal handling goes on.
 */
package app.project.ui;

import android.view.View;

import com.evrivel.realityscan.util.CaptureListAdapter;
import com.evrivel.realityscan.util.ItemViewHolder;

public final class LongClickListenerAdapter implements View.OnLongClickListener {
    public final CaptureListAdapter owner;
    public final ItemViewHolder positionSource;
    public final int kind;

    public LongClickListenerAdapter(CaptureListAdapter owner, ItemViewHolder positionSource, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.positionSource = positionSource;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0: {
                // The owner given with kind 0 must really be a CaptureTileAdapter, or this cast
                // throws ClassCastException.
                CaptureTileAdapter adapter = (CaptureTileAdapter) this.owner;
                boolean selectionMode = true;
                if (!adapter.getSelectionMode()) {
                    int position = this.positionSource.getBindingAdapterPosition();
                    // -1 is RecyclerView's "no position" value, returned when the holder is not
                    // bound. The ternary maps it to itself, so index always equals position.
                    int index = position == -1 ? -1 : position;
                    if (index != -1) {
                        kotlin.jvm.functions.Function1<Object, ?> callback = adapter.getLongPressListener();
                        // When the callback is null, nothing is called, yet the method still
                        // returns true.
                        if (callback != null) {
                            callback.invoke(((CaptureTileAdapter) owner).itemIndex(index));
                        }
                    }
                } else {
                    selectionMode = false;
                }
                // True when the adapter was not in selection mode, meaning the event is consumed,
                // and false when it was.
                return selectionMode;
            }
            default: {
                ProjectListAdapter adapter = (ProjectListAdapter) this.owner;
                boolean selectionMode = true;
                if (!adapter.getSelectionMode()) {
                    int position = this.positionSource.getBindingAdapterPosition();
                    int index = position == -1 ? -1 : position;
                    if (index != -1) {
                        // This branch takes its callback from the adapter's binding field rather
                        // than from a getter.
                        ProjectListCallback callback = adapter.binding;
                        if (callback != null) {
                            callback.invoke(((ProjectListAdapter) owner).itemIndex(index));
                        }
                    }
                } else {
                    selectionMode = false;
                }
                return selectionMode;
            }
        }
    }
}
