/*
 * Rate-limits calls to a delegate by comparing System.nanoTime with the lastTime stored in a
 * Timer. Callbacks that share one Timer also share the limit. The delegate's return value is
 * dropped and Unit is returned.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import timing.Timer;

public final class ThrottledCallback implements Function1<Object,Object> {

    public final Timer timer;
    public final long intervalNanos;
    public final Function1<Object, Object> delegate;

    public ThrottledCallback(Timer timer, long intervalNanos, Function1 delegate) {
        super();
        this.timer = timer;
        this.intervalNanos = intervalNanos;
        this.delegate = delegate;
    }

    // Forwards the value only when at least intervalNanos passed since the last forwarded one.
    @Override
    public final Object invoke(Object value) {
         long now = System.nanoTime();
         Timer timer = this.timer;
        // With intervalNanos of 100000000, a call 60 ms after the last forwarded one is dropped,
        // while one 100 ms after it goes through.
        if (now - timer.lastTime >= this.intervalNanos) {
             this.timer.lastTime = now;
             this.delegate.invoke(value);
        }
        return Unit.INSTANCE;
    }
}
