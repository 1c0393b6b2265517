/*
 * Polls one task on an RC target every two seconds until it ends. When a callback is given, it
 * also reads the instance status and reports progress. That progress never falls below the last
 * value while a process is running. The task counts as done when it finishes with error code 0 or
 * 1. Any other finished code, a failed state, or a task that can't be found throws an exception
 * tagged "RC:".
 */
package com.evrivel.realityscan.api.functions

import kotlin.time.Duration.Companion.seconds

object TaskWaiter {
    /**
     * progress0 sets the starting floor, so a resumed wait does not report a lower value than
     * before.
     */
    suspend fun awaitTask(
        session: RcSessionState,
        target: RcTarget,
        taskId: String,
        onProgress: ((Float) -> Unit)? = null,
        progress0: Float = 0f,
    ) {
        var lastTaskProgress = progress0
        while (true) {
            // Progress falls back to zero unless the instance reports a running process
            var taskProgress = 0f
            if (onProgress != null) {
                val status = RcMessageRequest<RcMessageStatusResponse>(target, RcMessageStatusRequest()).send(session).response
                if (status != null && status.processID >= 0) {
                    // For example, last 0.4 with reported 0.3 yields 0.4; reported 0.7 yields 0.7.
                    taskProgress = maxOf(lastTaskProgress, status.progress)
                }
            }
            // Throws if the response is null or its list is empty.
            val taskInfo = RcMessageRequest<RcMessageTasksResponse>(target, RcMessageTasksRequest(listOf(taskId))).send(session).response?.list?.firstOrNull()
                ?: throw UcsApiHelper.createException("UcsRequest", "RC:task", "Task with id $taskId not found, $target instance might have been restarted")
            when (taskInfo.state) {
                TaskState.finished -> {
                    if (taskInfo.errorCode == 0 || taskInfo.errorCode == 1) {
                        onProgress?.invoke(1f)
                        return
                    }
                    val code = taskInfo.errorCode
                    throw UcsApiHelper.createException(
                        "UcsRequest", "RC:$code",
                        "Task ${taskInfo.taskID} failed: ${taskInfo.errorMessage} (${taskInfo.errorCode})",
                    )
                }

                TaskState.scheduled,
                TaskState.started,
                -> {
                    // A scheduled task always reports 0, even if the status request returned
                    // progress.
                    if (taskInfo.state == TaskState.scheduled) taskProgress = 0f
                    onProgress?.invoke(taskProgress)
                    kotlinx.coroutines.delay(2.seconds)
                    // Updated after the delay; in the scheduled case it resets the floor to 0.
                    lastTaskProgress = taskProgress
                }

                TaskState.failed -> {
                    val code = taskInfo.errorCode
                    throw UcsApiHelper.createException(
                        "UcsRequest", "RC:$code",
                        "Task ${taskInfo.taskID} failed: ${taskInfo.errorMessage} (${taskInfo.errorCode})",
                    )
                }
            }
        }
    }
}
