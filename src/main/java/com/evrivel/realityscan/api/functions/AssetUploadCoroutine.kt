/*
 * Starts the finishing uploads for an asset at the same time in the given scope and waits for all
 * of them. If a bounding box is given, it is turned into XML, uploaded as a blob, and then has its
 * metadata synced. If asset info is given, its alignment metadata is synced unless the info is
 * already marked for the finalizer. Four template uploads always run, with ids 0 to 3 picking one
 * distinct template each, along with one multi-task step, and all of them share a single template
 * metadata object. Results come back in the order the tasks were started, and optional steps that
 * are absent are dropped.
 */
package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.FinalisationParams2
import com.evrivel.realityscan.model.BoundingBox
import java.util.EnumSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.capture2.ApiFile
import app.capture2.BoundingBoxConverter

class AssetUploadCoroutine(
    private val boundingBox: BoundingBox?,
    private val assetInfo: AssetInfo?,
    private val client: ProjectApiClient,
    private val assetPath: String,
    private val callback: FinalisationParams2,
) {

    suspend fun run(coroutineScope: CoroutineScope): List<Any?> {
        val templateMetaData = MetaData(
            EnumSet.of(Tag.Finalizer),
            "template"
        )
        // awaitAll rethrows the first failure among the started tasks.
        return awaitAll(
            *listOfNotNull(
                if (boundingBox != null) {
                    val boundingBoxMetaData = MetaData(
                        EnumSet.of(Tag.Finalizer, Tag.ML),
                        "boundingBox"
                    )
                    // The blob upload runs here, in run's own coroutine, before the sync is
                    // started, so the sync is handed the file that was already uploaded.
                    val apiFile = client.uploadBlob(
                        BoundingBoxConverter.toXmlBytes(boundingBox),
                        assetPath
                    )
                    coroutineScope.async {
                        MetaDataSyncCoroutine(client, apiFile, boundingBoxMetaData, 0).run()
                    }
                } else null,
                assetInfo?.takeIf { it.metaData.forFinalizer != "true" }?.let {
                    val alignmentSync = MetaDataSyncCoroutine(
                        client,
                        ApiFile(it.assetPath, it.blobInfo.blobId.orEmpty(), it.blobInfo.md5, it.blobInfo.fileSizeBytes),
                        MetaData(EnumSet.of(Tag.Mesher, Tag.Finalizer), "alignmentComponent"),
                        1
                    )
                    coroutineScope.async { alignmentSync.run() }
                },
                coroutineScope.async {
                    TemplateUploadCoroutine(
                        client,
                        metaData = templateMetaData,
                        caseId = 0
                    ).run()
                },
                coroutineScope.async {
                    TemplateUploadCoroutine(
                        client,
                        metaData = templateMetaData,
                        caseId = 1
                    ).run()
                },
                coroutineScope.async {
                    MultiTaskCoroutine(client, callback, templateMetaData, 3).run()
                },
                coroutineScope.async {
                    TemplateUploadCoroutine(
                        client, templateMetaData, 2
                    ).run()
                },
                coroutineScope.async {
                    TemplateUploadCoroutine(
                        client, templateMetaData, 3
                    ).run()
                },
            ).toTypedArray()
        )
    }

}
