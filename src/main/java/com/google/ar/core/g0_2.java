package com.google.ar.core;

import android.view.View;

/**
 * Click listener of a binding class: passes the click on to the binding with the number that tells
 * which of its views was clicked.
 */
public final class g0_2 implements View.OnClickListener {
    public interface Listener {
        void onClick(View view, int sourceId);
    }

    public final Listener listener;
    public final int sourceId;

    public g0_2(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view, sourceId);
    }
}
