/*
 * Uploads one asset over a session channel from the client. coroutineScope returns only once
 * uploadAssetBlob and its child job finish, and the two tracker entries match its two progress
 * steps.
 */
package com.evrivel.realityscan.api.functions

import app.capture2.ApiFile
import kotlinx.coroutines.coroutineScope
import progress.ProgressTracker

internal suspend fun runUcsSession(
    state: ProjectApiClient,
    progress: (Float) -> Unit,
    data: ApiFile,
    metadata: MetaData,
    target: RcTarget,
) {
    val ucsSession = state.channel()

    coroutineScope {
        uploadAssetBlob(
            data,
            metadata,
            ucsSession,
            ProgressTracker(
                intArrayOf(1, 1),
                progress
            ),
            target,
            state
        )
    }
}
