/*
 * Payload asking for status, whose reply decodes as RcMessageStatusResponse.
 */
package com.evrivel.realityscan.api.functions

class RcMessageStatusRequest : ApiMessage(MsgType.status, RcMessageStatusResponse::class.java)
