package com.evrivel.realityscan.api.functions

import remote.RemoteTarget

class MetaDataSyncCoroutine(
    val repository: UcsClient,
    val target: RemoteTarget,
    val metaData: MetaData,
    val caseId: Int,
) {
    suspend fun invoke() {
        // Syncs this metadata to the target, passing null for the other two arguments.
        repository.syncMetaData(null, target, metaData, null)
    }
}
