/*
 * Wraps a ThreadPoolExecutor as an ExecutorService that also works in try-with-resources. Every
 * ExecutorService method passes straight through to the wrapped pool, so the wrapper keeps no
 * state of its own. close() adds an orderly shutdown: it calls shutdown(), then blocks in long
 * awaitTermination waits until the pool has terminated. If the waiting thread is interrupted,
 * close() calls shutdownNow() once and keeps waiting, then restores the interrupt flag after
 * termination.
 */
package app.executor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CloseableExecutorService implements ExecutorService, AutoCloseable {

    /**
     * Ten seconds expressed in milliseconds, i.e. 10000.
     */
    public static final long SHUTDOWN_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);

    public static volatile int poolCount = 0;

    /**
     * The wrapped pool; each override below reads or changes its state, so isShutdown and
     * isTerminated describe this pool.
     */
    public final ThreadPoolExecutor executor;

    public CloseableExecutorService(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @Override
    public final void close() {
        if ((Object) this == ForkJoinPool.commonPool()) {
            return;
        }

        final ThreadPoolExecutor executor = this.executor;

        // A pool that has already terminated needs neither shutdown nor waiting, so calling
        // close() a second time returns at once.
        if (executor.isTerminated()) {
            return;
        }

        // Refuses new submissions but lets queued and running tasks finish.
        shutdown();

        boolean interrupted = false;
        boolean terminated = false;

        // Wait until terminated; the first interruption forces shutdownNow() and is re-signalled afterwards.
        while (true) {
            try {
                while (true) {
                    // One day is only the length of one wait; a false return means the pool is
                    // still running, and the inner loop waits again, so close() blocks for as long
                    // as any task keeps running.
                    terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                    if (terminated) {
                        break;
                    }
                }
                break;
            } catch (InterruptedException e) {
                // Only the first interruption calls shutdownNow(), which interrupts running tasks
                // and drops queued ones; later interruptions just go back to waiting.
                if (!interrupted) {
                    shutdownNow();
                    interrupted = true;
                }
            }
        }

        // Catching InterruptedException cleared the thread's interrupt status, so it is set again
        // here for the caller to see.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public final List invokeAll(Collection collection) throws InterruptedException {
        return executor.invokeAll(collection);
    }

    @Override
    public final Object invokeAny(Collection collection) throws InterruptedException, ExecutionException {
        return executor.invokeAny(collection);
    }

    @Override
    public final boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public final void shutdown() {
        executor.shutdown();
    }

    @Override
    public final List shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public final Future submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    @Override
    public final String toString() {
        return executor.toString();
    }

    @Override
    public final List invokeAll(Collection collection, long timeout, TimeUnit unit) throws InterruptedException {
        return executor.invokeAll(collection, timeout, unit);
    }

    @Override
    public final Object invokeAny(Collection collection, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return executor.invokeAny(collection, timeout, unit);
    }

    @Override
    public final Future submit(Runnable runnable, Object o) {
        return executor.submit(runnable, o);
    }

    @Override
    public final Future submit(Callable callable) {
        return executor.submit(callable);
    }
}
