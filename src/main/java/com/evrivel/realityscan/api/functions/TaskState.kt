/*
 * Four task states held by RcTask: scheduled, started, finished and failed.
 */
package com.evrivel.realityscan.api.functions

enum class TaskState {
    scheduled,
    started,
    finished,
    failed
}
