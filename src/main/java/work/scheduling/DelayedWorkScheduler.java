/*
 * Holds a work scheduler, a dispatcher, a WorkSpec and an empty HashMap named pending, each set
 * once in the constructor. Loading the class calls AnalyticsTracker.tag with DelayedWorkTracker.
 * HashMap is unsynchronized, so concurrent use of pending needs outside locking.
 */
package work.scheduling;

import java.util.HashMap;

import app.util2.Dispatcher;
import app.work.AnalyticsTracker;
import app.work.WorkSpec;

public final class DelayedWorkScheduler {
    public static final int DEFAULT_FLAGS = 0;
    public final WorkScheduler scheduler;
    public final HashMap pending;
    public final Dispatcher clock;
    public final WorkSpec logger;

    static {
        AnalyticsTracker.tag("DelayedWorkTracker");
    }

    public DelayedWorkScheduler(WorkScheduler scheduler, Dispatcher clock, WorkSpec workSpec) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.logger = workSpec;
        this.pending = new HashMap();
    }

}
