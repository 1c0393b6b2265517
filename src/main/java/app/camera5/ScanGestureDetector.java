/*
 * GestureDetector subclass adding nothing; the constructor passes the context and listener
 * straight through.
 */
package app.camera5;

import android.content.Context;
import android.view.GestureDetector;

public final class ScanGestureDetector extends GestureDetector {
    public ScanGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }
}
