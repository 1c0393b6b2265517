/*
 * Payload that lists task IDs to query, whose reply decodes as RcMessageTasksResponse.
 */
package com.evrivel.realityscan.api.functions

class RcMessageTasksRequest(val taskIds: List<String>)  :
    ApiMessage(MsgType.tasks, RcMessageTasksResponse::class.java)
