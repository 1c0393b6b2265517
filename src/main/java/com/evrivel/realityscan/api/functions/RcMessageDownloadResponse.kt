/*
 * Reply to a download message, identified by a task id.
 */
package com.evrivel.realityscan.api.functions

class RcMessageDownloadResponse(taskId: String) : TaskResponse(taskId)
