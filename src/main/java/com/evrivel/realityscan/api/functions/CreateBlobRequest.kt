/*
 * Asks the service to create a blob from a BlobInfo and parses the reply as CreateBlobResponse.
 */
package com.evrivel.realityscan.api.functions

class CreateBlobRequest(
    val blobInfo: BlobInfo
) : UcsRequest<CreateBlobResponse>(UcsRequestName.createBlobRequest, CreateBlobResponse::class.java)
