package com.evrivel.realityscan.api.ucs

/** Message payload response. */
open class RcMessagePayloadResponse(
    /** Task ID. */
    val taskId: String?
) {
    /**
     * These are read-only from outside and stay null unless set within this class.
     */
    var code: Int? = null
        private set
    var message: String? = null
        private set
}
