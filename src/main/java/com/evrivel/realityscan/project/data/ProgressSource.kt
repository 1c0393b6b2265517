@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.evrivel.realityscan.project.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Flow collector shared by several callers; [kind] selects how a collected value is handled
 * and what [target] and [source] hold.
 */
class ProgressSource : FlowCollector<Any?> {
    @JvmField val kind: Int
    @JvmField val target: Any?
    @JvmField val source: Any?

    constructor(worker: ProjectUploadWorker, project: LocalProject) {
        kind = 1
        target = worker
        source = project
    }

    constructor(source: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.source = source
        this.target = target
    }

    constructor(downstream: FlowCollector<Any?>, action: suspend (Any?) -> Unit) {
        kind = 5
        source = downstream
        target = action
    }

    suspend fun emit(f: Float) {
        when (kind) {
            0 -> {
                val project = source as LocalProject
                // Kind 0 persists the sharing state before the share worker is told of the
                // progress.
                project.localState = SharingState(f)
                project.flushChanges()
                (target as ProjectShareWorker).progressFromSource(f)
            }
            else -> {
                (target as ProjectUploadWorker).updateProgress(source as LocalProject, f)
            }
        }
        // Throttle progress updates to at most one per second
        delay(1.toDuration(DurationUnit.SECONDS))
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Any Number is accepted and narrowed to Float.
            0 -> emit((value as Number).toFloat())
            1 -> emit((value as Number).toFloat())
            2 -> (source as q4.f).a(target as u4.r_2, value as q4.c_2)
            3 -> {
                // Forward values while the predicate holds, then stop the flow
                if ((source as suspend (Any?) -> Boolean)(value)) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    // The exception carries this collector as its owner, so the operator that
                    // started collection can tell its own abort apart from others and end quietly.
                    throw AbortFlowException(this)
                }
            }
            4 -> {
                // Keep the first value matching the predicate and stop the flow
                if ((source as suspend (Any?) -> Boolean)(value)) {
                    (target as Ref.ObjectRef<Any?>).element = value
                    // The match is stored before aborting, so it can still be read after
                    // collection stops.
                    throw AbortFlowException(this)
                }
            }
            else -> {
                // Run the action on each value before passing it downstream
                val downstream = source as FlowCollector<Any?>
                (target as suspend (Any?) -> Unit)(value)
                // The action runs first; if it throws, downstream never receives this value.
                downstream.emit(value)
            }
        }
    }
}
