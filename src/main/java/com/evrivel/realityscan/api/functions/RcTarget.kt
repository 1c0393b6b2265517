/*
 * Two targets for RC messages, and getApiName maps each one to its API string.
 */
package com.evrivel.realityscan.api.functions

enum class RcTarget {
    RCAPP_CPU,
    RCAPP_MESHER,
    ;

    fun getApiName() = when (this) {
        RCAPP_CPU -> "LIVE_PROCESSING_CPU"
        RCAPP_MESHER -> "LIVE_PROCESSING_MESHER"
    }
}
