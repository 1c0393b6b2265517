package com.evrivel.realityscan.api.functions

/**
 * Holds no fields of its own, only the request name and reply type.
 */
class CreateSessionRequest :
    UcsRequest(UcsRequestName.createSessionRequest, CreateSessionResponse::class.java)
