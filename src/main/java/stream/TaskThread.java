/*
 * Picks one of three thread behaviours from the constructor used. The name-only worker repeatedly
 * takes the next TaskQueue under TaskQueue.lock and processes it, stopping once it takes
 * TaskQueue.sentinel. The ThreadGroup variant waits at lowest priority until interrupted, and the
 * Runnable variant runs its runnable at priority 9.
 */
package stream;

import java.util.concurrent.locks.ReentrantLock;

import app.settings.ConfigValue;

public final class TaskThread extends Thread {
    /** 0: takes due queues and processes them, 1: waits at lowest priority, 2: runs the given runnable. */
    public final int mode;

    public TaskThread(String str) {
        super(str);
        this.mode = 0;
    }

    @Override
    public final void run() {
        TaskQueue taskQueueProcessOutstandingQueues;
        int i = this.mode;
        if (i != 0) {
            if (i != 1) {
                android.os.Process.setThreadPriority(9);
                super.run();
                return;
            }
            android.os.Process.setThreadPriority(19);
            synchronized (this) {
                try {
                    // Only an interrupt leaves this loop, and the thread then ends.
                    while (true) {
                        wait();
                    }
                } catch (InterruptedException unused) {
                }
            }
            return;
        }
        // An InterruptedException inside the loop is swallowed and the worker keeps taking queues,
        // so only the sentinel stops it.
        while (true) {
            try {
                while (true) {
                    ReentrantLock lock = TaskQueue.lock;
                    lock.lock();
                    try {
                        // The take, the sentinel check and its reset all happen under the lock, so
                        // the sentinel is consumed by one worker only.
                        taskQueueProcessOutstandingQueues = ConfigValue.takeNext();
                        if (taskQueueProcessOutstandingQueues == TaskQueue.sentinel) {
                            // Taking the sentinel ends this thread.
                            TaskQueue.sentinel = null;
                            return;
                        }
                    } finally {
                        lock.unlock();
                    }
                    // process runs after the unlock, so other workers can take queues meanwhile; a
                    // null take simply loops again.
                    if (taskQueueProcessOutstandingQueues != null) {
                        taskQueueProcessOutstandingQueues.process();
                    }
                }
            } catch (InterruptedException unused) {
            }
        }
    }

    public TaskThread(Runnable runnable) {
        super(runnable);
        this.mode = 2;
    }

    public TaskThread(ThreadGroup threadGroup, String str) {
        super(threadGroup, str);
        this.mode = 1;
    }
}
