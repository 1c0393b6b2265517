/*
 * GestureDetector that keeps the double-tap listener in a typed field whenever that listener is a
 * DoubleTapListener.
 */
package com.evrivel.realityscan.util;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;

public final class DoubleTapGestureDetector extends GestureDetector {

    public DoubleTapListener doubleTapListener;

    public DoubleTapGestureDetector(Context context, GestureDetector.OnGestureListener onGestureListener, Handler handler) {
        super(context, onGestureListener, handler);
    }

    @Override
    public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        super.setOnDoubleTapListener(onDoubleTapListener);
        // Any other listener, or null, sets the field to null, so it never holds a listener that
        // has since been replaced.
        this.doubleTapListener = onDoubleTapListener instanceof DoubleTapListener ? (DoubleTapListener) onDoubleTapListener : null;
    }
}
