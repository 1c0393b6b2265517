/*
 * Returns the blob description with the URL and headers for uploading its bytes, and inherits
 * ApiErrorResponse.
 */
package com.evrivel.realityscan.api.functions

class CreateBlobResponse(
    val blobInfo: BlobInfo,
    val uploadUrl: String,
    val uploadHeaders: Map<String, String>
) : ApiErrorResponse()
