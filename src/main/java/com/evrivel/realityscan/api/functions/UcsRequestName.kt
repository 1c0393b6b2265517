/*
 * Fixed set of request names, each constant spelled in lowerCamelCase as written.
 */
package com.evrivel.realityscan.api.functions

enum class UcsRequestName {
    createSessionRequest,
    joinSessionRequest,
    startInstanceRequest,
    createBlobRequest,
    submitAssetRequest,
    syncGeneratedAssetsRequest,
    rcMessage,
    finalizeRequest
}
