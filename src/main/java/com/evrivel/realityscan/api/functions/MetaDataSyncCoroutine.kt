package com.evrivel.realityscan.api.functions

import app.capture2.ApiFile

class MetaDataSyncCoroutine(
    val repository: ProjectApiClient,
    val target: ApiFile,
    val metaData: MetaData,
    val caseId: Int,
) {
    suspend fun run() {
        // Attaches this metadata to the target, with no progress reported.
        repository.attachMetaData(target, metaData, null)
    }
}
