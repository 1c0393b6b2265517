/*
 * Describes a blob by content type, MD5, size and an identifier that may be null and can be
 * reassigned.
 */
package com.evrivel.realityscan.api.functions

class BlobInfo(
    var blobId: String?,
    val contentType: String,
    val md5: String,
    val fileSizeBytes: Long
)
