package app.ui2;

import recycler.DiffCallback;

/**
 * Every item counts as replaced, so a diff yields removals and insertions.
 */
public final class NoChangeDiffCallback extends DiffCallback {
    // Never reports two positions as the same item.
    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }
}
