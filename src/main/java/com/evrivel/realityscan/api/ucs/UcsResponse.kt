package com.evrivel.realityscan.api.ucs

/**
 * Response from the Cloud UCS (unified communication system).
 */
open class UcsResponse {
    /** When there is an error, this is the type ID of the error. */
    var errorCode: String? = null
        /**
         * Callers can only read these three fields, and each stays null unless set within this
         * class.
         */
        private set
    /** When there is an error, this is the error's description. */
    var errorMessage: String? = null
        private set
    /** Status code of the response. */
    var statusCode: Int? = null
        private set
}
