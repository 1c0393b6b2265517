package app.executor;

import app.threads.AppThread;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory that runs each runnable on a new {@link AppThread}.
 */
public final class PlainThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return new AppThread(runnable);
    }
}
