/*
 * Asks the service to open a session; it takes no arguments and expects a CreateSessionResponse.
 */
package com.evrivel.realityscan.api.functions

class CreateSessionRequest :
    UcsRequest<CreateSessionResponse>(UcsRequestName.createSessionRequest, CreateSessionResponse::class.java)
