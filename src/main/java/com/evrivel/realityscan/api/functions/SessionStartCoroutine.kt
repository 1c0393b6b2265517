/*
 * Starts the session's work on the two RC targets, in one of two ways. If a session id is already
 * known, it rejoins that session and may queue an alignment. Otherwise it creates a session, joins
 * it and sends a newScene command to the CPU target. Both paths mark RCAPP_CPU and RCAPP_MESHER as
 * ready and report SessionReady. Both then run three background jobs in the caller's scope and
 * suspend until they finish, along with any alignment.
 */
package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.RcCommand
import app.capture2.ActionResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import java.util.EnumSet

class SessionStartCoroutine(
    private val session: ProjectApiClient,
    private val ucsClient: RcSessionState,
) {
    /**
     * Every async job is started in the given scope, and the call returns only when all of them
     * have completed; the first job that fails makes awaitAll throw.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<Unit> {
        val targetStates = session.targetStates

        // Stays empty unless a stored alignment path is found, so the new-session branch always
        // awaits exactly three jobs.
        var steps: Array<Deferred<Unit>> = emptyArray()
        val customizationSteps = EnumSet.of(Tag.Cpu, Tag.Finalizer)
        val logTag = MetaData(customizationSteps, "template")

        val options = JoinSessionOptions(true, true)
        val scene = session.sessionId
        if (scene != null) {
            JoinSessionRequest(scene, options).send(ucsClient)
            targetStates[RcTarget.RCAPP_CPU] = true
            targetStates[RcTarget.RCAPP_MESHER] = true
            session.notifyResult(ActionResult(ApiAction.RcInstanceReady, true, "RCAPP_CPU"))
            session.notifyResult(ActionResult(ApiAction.RcInstanceReady, true, "RCAPP_MESHER"))

            // Looks up the preference key "<sessionId>:align"; if nothing is stored there, no
            // alignment step is queued.
            session.sessionId?.let { session.prefs.getString(it + ":align", null) }?.let { alignPath ->
                steps += scope.async { session.alignStep(alignPath) }
            }

            // This is set and SessionReady is reported before the queued alignment has finished,
            // because that alignment only runs asynchronously.
            session.ready = true
            session.notifyResult(ActionResult(ApiAction.SessionReady, true, scene))
        } else {
            val create = CreateSessionRequest().send(ucsClient)
            val sessionId = create.sessionId
            // The new id is stored before joining, so the notification and later jobs see this
            // session rather than null.
            session.sessionId = sessionId
            JoinSessionRequest(sessionId, options).send(ucsClient)
            targetStates[RcTarget.RCAPP_CPU] = true
            targetStates[RcTarget.RCAPP_MESHER] = true
            session.notifyResult(ActionResult(ApiAction.RcInstanceReady, true, "RCAPP_CPU"))
            session.notifyResult(ActionResult(ApiAction.RcInstanceReady, true, "RCAPP_MESHER"))
            session.ready = true
            session.notifyResult(ActionResult(ApiAction.SessionReady, true, sessionId))

            val newScene = RcMessageRequest<RcCommandsPayloadResponse>(
                RcTarget.RCAPP_CPU,
                RcCommandsPayloadRequest(listOf(RcCommand(RcCommand.Cmd.newScene))),
            )
            // This runs after SessionReady is reported. The command is sent with the client's
            // timeout, and then the code waits until the CPU instance finishes the task.
            newScene.send(ucsClient, ProjectApiClient.timeout)
            newScene.waitForTaskFinish(ucsClient)
        }

        // Starts the session's background jobs and waits for them together with any pending alignment
        return awaitAll(
            *steps,
            scope.async { session.uploadMetaData(logTag) },
            scope.async { session.watchMetaData(logTag) },
            scope.async { session.watchConnection() },
        )
    }
}
