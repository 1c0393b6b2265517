package com.evrivel.realityscan.api.ucs

/** Message payload request whose reply is read as [responseClass]. */
open class RcMessagePayloadRequest<T : RcMessagePayloadResponse>(
    val type: MsgType,
    @Transient val responseClass: Class<T>,
) {
    /**
     * The logged form is the message type name only.
     */
    override fun toString(): String = type.name
}
