/*
 * Loads an asset page onto the CPU target, reporting progress through a callback built with stage
 * 7 when mode is 0 and 8 otherwise.
 */
package com.evrivel.realityscan.api.functions

import app.capture2.ApiFile
import app.capture2.CombinedApiProgress

internal suspend fun loadPage(api: ProjectApiClient, assets: ApiFile, metaData: MetaData, listener: CombinedApiProgress?, mode: Int) {
    api.loadAssets(
        target = RcTarget.RCAPP_CPU,
        assets = assets,
        metaData = metaData,
        progressListener = if (mode == 0) CaptureCallback(listener, 7) else CaptureCallback(listener, 8)
    )
}
