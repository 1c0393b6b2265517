package com.evrivel.realityscan.api.ucs

/**
 * Response to a publish request.
 */
internal data class UcsPublishResponse(
    val jobId: String,
)
