/*
 * Empty reply to a finalize request that only inherits ApiErrorResponse.
 */
package com.evrivel.realityscan.api.functions

class FinalizeResponse : ApiErrorResponse()
