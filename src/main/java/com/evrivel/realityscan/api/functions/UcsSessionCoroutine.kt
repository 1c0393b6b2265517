package com.evrivel.realityscan.api.functions

import apimodel.UploadInfo
import kotlinx.coroutines.coroutineScope
import progress.ProgressTracker

internal suspend fun runUcsSession(
    state: ApiSessionState,
    progress: (Float) -> Unit,
    data: UploadInfo,
    metadata: MetaData,
    target: RcTarget,
) {
    // The session is obtained before the scope opens, so if that fails no upload starts.
    val ucsSession = state.obtainSession()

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
