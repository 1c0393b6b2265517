/*
 * Exception with a string code, appended by toString, and a report flag defaulting to true.
 */
package com.evrivel.realityscan.api

open class ApiException(
    val code: String,
    message: String,
    cause: Throwable? = null,
    val report: Boolean = true,
) : Exception(message, cause) {

    /**
     * Computed once at construction from the code prefix.
     */
    val isRcError = code.startsWith("RC:")

    override fun toString() = "${super.toString()} (code='$code')"
}
