/*
 * Holds the state for one touch surface: two TouchGestureTracker instances that differ only in
 * their constructor argument, a CameraControlState built from the origin, and a double-tap
 * detector whose messages run on the main looper. The three callbacks are public fields with no
 * defaults, and active, count and enabled start as false, 0 and false.
 */
package com.evrivel.realityscan.util;

import android.os.Handler;
import android.os.Looper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;

public final class TouchGestureState {

    /**
     * Shared (0, 0) pair; Pair and Float are immutable, so one instance can be handed out
     * everywhere.
     */
    public static final Pair<Float, Float> ZERO_PAIR;
    public boolean active;
    public int count;
    public boolean enabled;
    public final float originX;
    public final float originY;

    public final TouchGestureTracker touchTracker = new TouchGestureTracker(1);

    public final CameraControlState cameraState;

    public final TouchGestureTracker secondaryTouchTracker;

    public final DoubleTapGestureDetector gestureDetector;

    /** Called with the double-tap position. */
    public Function2<? super Float, ? super Float, Unit> actionDispatcher;

    /** Called with the drag, pan, zoom and twist of a frame. */
    public Function6<? super Float, ? super Float, ? super Float, ? super Float, ? super Float, ? super Float, ?> viewTransform;

    /** Called with the changed flags when a gesture ends. */
    public Function1<? super Integer, Unit> syncCallback;

    static {
        Float zero = 0.0f;
        ZERO_PAIR = new Pair<>(zero, zero);
    }

    public TouchGestureState(float f, float f2) {
        this.originX = f;
        this.originY = f2;
        // Receives the same origin passed to this constructor.
        this.cameraState = new CameraControlState(f, f2);
        this.secondaryTouchTracker = new TouchGestureTracker(0);
        // The context is null, and the main-looper Handler means the detector's posted messages
        // run on the main thread whichever thread creates this object.
        this.gestureDetector = new DoubleTapGestureDetector(null, new DoubleTapListener(), new Handler(Looper.getMainLooper()));
    }
}
