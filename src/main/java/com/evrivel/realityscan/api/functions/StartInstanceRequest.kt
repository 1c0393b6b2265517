/*
 * Request named startInstanceRequest that carries the label of an instance.
 */
package com.evrivel.realityscan.api.functions

class StartInstanceRequest(
    val instanceLabel: String
) : UcsRequest<StartInstanceResponse>(UcsRequestName.startInstanceRequest, StartInstanceResponse::class.java)
