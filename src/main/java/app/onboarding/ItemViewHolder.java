package app.onboarding;

import android.view.View;

import n3.w0_2;

/**
 * Adds no state of its own; the item view goes straight to the superclass.
 */
public final class ItemViewHolder extends w0_2 {
    public ItemViewHolder(View view) {
        super(view);
    }
}
