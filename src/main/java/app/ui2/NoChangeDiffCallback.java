package app.ui2;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The slider's fling listener: it takes no fling, so the pager's own snapping does not step in and
 * a fling scrolls freely over the values.
 */
public final class NoChangeDiffCallback extends RecyclerView.OnFlingListener {
    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        return false;
    }
}
