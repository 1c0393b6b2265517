package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.FinalisationParams2

/**
 * Uploads the mesh simplification template that the finalisation parameters name.
 */
class MultiTaskCoroutine(
    private val client: ProjectApiClient,
    private val params: FinalisationParams2,
    private val metaData: MetaData,
    private val caseId: Int,
) {
    suspend fun run() {
        client.uploadTemplate(params.simplifyTemplateFilename, params.simplifyTemplate, metaData)
    }
}
