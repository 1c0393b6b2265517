/*
 * Enumerates six API actions, from session readiness to capture removal.
 */
package com.evrivel.realityscan.api

enum class ApiAction {
    SessionReady,
    RcInstanceReady,
    UploadingCapture,
    Aligning,
    DownloadingSceneData,
    RemoveCapture,
}
