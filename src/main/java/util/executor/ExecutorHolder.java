/*
 * Bundles a main-looper Handler, a SerialExecutor wrapping the given ExecutorService, a dispatcher
 * built on that same serial executor, and a TaskRunnable bound to this holder.
 */
package util.executor;

import android.os.Handler;
import android.os.Looper;

import runnables.TaskRunnable;

import java.util.concurrent.ExecutorService;

import executors.SerialExecutor;

import app.async.CoroutineBuilders;
import dispatch.TaskDispatcher;

public final class ExecutorHolder {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TaskDispatcher scope;
    public final SerialExecutor executor;
    public final TaskRunnable delayedRunner = new TaskRunnable(3, this);

    public ExecutorHolder(ExecutorService executorService) {
        SerialExecutor serialExecutor = new SerialExecutor(executorService, 1);
        this.executor = serialExecutor;
        // The dispatcher is built from the serial executor, not the raw service, so dispatched
        // work goes through it too.
        this.scope = CoroutineBuilders.asDispatcher(serialExecutor);
    }
}
