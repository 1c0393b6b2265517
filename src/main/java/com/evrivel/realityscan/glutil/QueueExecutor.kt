/*
 * Stores submitted runnables in a thread-safe queue instead of running them, leaving the queue's
 * drainer to run them; once stopped is true, execute throws RejectedExecutionException.
 */
package com.evrivel.realityscan.glutil

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class QueueExecutor : Executor {

    var stopped = false
        set

    val queue: ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue()

    override fun execute(command: Runnable) {
        if (stopped)
            throw RejectedExecutionException("Stopped")

        queue.add(command)
    }
}
