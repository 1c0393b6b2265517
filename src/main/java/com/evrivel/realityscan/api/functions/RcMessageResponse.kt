/*
 * Reply to RcMessageRequest, holding the Base64 message and the typed decoded response.
 */
package com.evrivel.realityscan.api.functions

class RcMessageResponse<T : TaskResponse> : ApiErrorResponse() {
    var message: RcMessage? = null
    var response: T? = null
}
