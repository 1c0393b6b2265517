/*
 * Creates threads through a PlainThreadFactory, first wrapping each runnable in a WrappedRunnable
 * that receives this factory. Each thread is then named from a fixed prefix, this factory's name
 * and a running counter.
 */
package app.executor;

import app.tasks.WrappedRunnable;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * All threads from this factory share this counter, and getAndIncrement gives each one its own
     * suffix even when threads are created concurrently. The first suffix is 0.
     */
    public final AtomicInteger threadCounter = new AtomicInteger();

    public final PlainThreadFactory factory;
    public final String name;
    public final ThreadStrategy priority;
    public final boolean daemon;

    public NamedThreadFactory(PlainThreadFactory factory, String name, boolean daemon) {
        this.factory = factory;
        this.name = name;
        this.priority = ThreadStrategy.DEFAULT;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        final Runnable wrapped = new WrappedRunnable(this, runnable, 15, false);
        final Thread thread = factory.newThread(wrapped);
        // For the name "disk", the first thread's name ends in "-disk-thread-0" and the second in
        // "-disk-thread-1".
        thread.setName("glide-" + this.name + "-thread-" + threadCounter.getAndIncrement());
        return thread;
    }
}
