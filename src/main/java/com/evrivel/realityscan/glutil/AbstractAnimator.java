/*
 * Base for animations, where subclasses apply a progress value to their target through
 * applyProgress. The base holds the interpolator, the creation time, a duration and a one-shot
 * finish listener. notifyFinished may be called repeatedly, but the listener runs at most once.
 */
package com.evrivel.realityscan.glutil;

import android.util.Log;
import android.view.animation.Interpolator;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class AbstractAnimator {
    public static final LinearInterpolator2 LINEAR = new LinearInterpolator2();
    /**
     * Becomes true on the first notifyFinished call, and getAndSet makes the check and the set one
     * atomic step, so later or concurrent calls skip the listener.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public Interpolator interpolator;
    /**
     * Read from System.nanoTime when the object is built, so it only compares meaningfully with
     * other nanoTime readings.
     */
    public final long createdNanos = System.nanoTime();
    /** Duration in nanoseconds. */
    public long elapsed = 0L;
    public Function1<? super Boolean, Unit> onFinished;

    public abstract void applyProgress(float f);

    /* Runs the finish listener once; listener failures are only logged. */
    public final void notifyFinished(boolean completed) {
        if (!this.finished.getAndSet(true)) {
            try {
                Function1<? super Boolean, Unit> listener = this.onFinished;
                if (listener != null) {
                    listener.invoke(Boolean.valueOf(completed));
                }
            } catch (Throwable th) {
                // Listener exceptions are logged instead of propagating to the caller.
                Log.e("Animator", "Failed in onFinished listener", th);
            }
            // Cleared after the call even if the listener threw, so this animator no longer
            // references it.
            this.onFinished = null;
        }
    }
}
