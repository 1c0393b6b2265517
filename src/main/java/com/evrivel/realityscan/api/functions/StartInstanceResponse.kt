/*
 * Reply to StartInstanceRequest, with no fields beyond those of ApiErrorResponse.
 */
package com.evrivel.realityscan.api.functions

class StartInstanceResponse : ApiErrorResponse()
