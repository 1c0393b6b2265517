/*
 * Uploads one bundled template, chosen by caseId, under a fixed file name with the metadata the
 * caller supplies.
 */
package com.evrivel.realityscan.api.functions

import app.capture2.TemplateAssets

class TemplateUploadCoroutine(private val client: ProjectApiClient, private val metaData: MetaData, private val caseId: Int) {
    suspend fun run() {
        when (caseId) {
            // Cases 0 and 4 upload the same template, while 1 and any id not listed fall through
            // to the else branch.
            0, 4 -> client.uploadTemplate("sfm-v2.tpl", TemplateAssets.CAMERAS, metaData)
            2 -> client.uploadTemplate("finalSmooth-ddd5a26071156943cad5abfebd92d341.xml", TemplateAssets.FINAL_SMOOTH_XML, metaData)
            3 -> client.uploadTemplate("finalReproject-c419705d45678ce844ac2356dd9806aa.xml", TemplateAssets.FINAL_REPROJECT_XML, metaData)
            else -> client.uploadTemplate("pcdbin-v1.tpl", TemplateAssets.POINT_CLOUD, metaData)
        }
    }
}
