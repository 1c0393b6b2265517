/*
 * Joins an existing session by its identifier with the given options and expects a
 * JoinSessionResponse.
 */
package com.evrivel.realityscan.api.functions

class JoinSessionRequest(val sessionId: String, val options: JoinSessionOptions) :
    UcsRequest<JoinSessionResponse>(UcsRequestName.joinSessionRequest, JoinSessionResponse::class.java)
