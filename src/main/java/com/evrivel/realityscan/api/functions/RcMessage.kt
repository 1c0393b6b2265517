package com.evrivel.realityscan.api.functions

/**
 * The payload of an RC message: Base64-encoded JSON in [message].
 */
class RcMessage(val message: String)
