package com.evrivel.realityscan.glutil;

import android.util.Log;
import android.view.animation.BaseInterpolator;

import failure.FailureFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import outcome.Outcome;

/**
 * Subclasses map progress to state in applyProgress, and the finish listener fires at most once.
 */
public abstract class AbstractAnimator {
    public static final LinearInterpolator2 LINEAR = new LinearInterpolator2();
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public BaseInterpolator interpolator;
    public final long createdNanos = System.nanoTime();
    public long elapsed = 0L;
    public Function1 onFinished;

    public abstract void applyProgress(float f);

    /* Runs the finish listener once; listener failures are only logged. */
    public final void notifyFinished(boolean completed) {
        // getAndSet is atomic, so of repeated or concurrent calls only the first runs the
        // listener. Later calls do nothing.
        if (!this.finished.getAndSet(true)) {
            Object result;
            try {
                Function1 listener = this.onFinished;
                if (listener != null) {
                    listener.invoke(Boolean.valueOf(completed));
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }
            } catch (Throwable th) {
                // Listener exceptions are captured as a failure result instead of propagating to
                // the caller.
                result = FailureFactory.createFailure(th);
            }
            Throwable exc = Outcome.exceptionOf(result);
            if (exc != null) {
                Log.e("Animator", "Failed in onFinished listener", exc);
            }
            // Cleared even after a failure, which drops the listener reference once it can no
            // longer fire.
            this.onFinished = null;
        }
    }
}
