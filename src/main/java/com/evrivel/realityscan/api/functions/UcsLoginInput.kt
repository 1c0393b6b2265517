/*
 * Holds an authorization code together with its code verifier string.
 */
package com.evrivel.realityscan.api.functions

data class UcsLoginInput(
    val code: String,
    val codeVerifier: String,
)
