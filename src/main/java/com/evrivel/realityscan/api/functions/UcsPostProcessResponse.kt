/*
 * Response payload whose single field is a job identifier string.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsPostProcessResponse(val jobId: String)
