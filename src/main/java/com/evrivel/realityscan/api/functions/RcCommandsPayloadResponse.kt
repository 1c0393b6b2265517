/*
 * Reply to a command batch, identified by a task id.
 */
package com.evrivel.realityscan.api.functions

class RcCommandsPayloadResponse(
    taskId: String
) : TaskResponse(taskId)
