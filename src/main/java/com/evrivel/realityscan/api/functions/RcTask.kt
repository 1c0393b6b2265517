/*
 * One task's ID, TaskState, and the error code and message reported for it.
 */
package com.evrivel.realityscan.api.functions

class RcTask(
    val taskID: String,
    val state: TaskState,
    val errorCode: Int,
    val errorMessage: String
)
