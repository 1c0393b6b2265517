/*
 * Carries the identifier of the created session, and inherits ApiErrorResponse.
 */
package com.evrivel.realityscan.api.functions

class CreateSessionResponse(val sessionId: String) : ApiErrorResponse()
