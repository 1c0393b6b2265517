/*
 * Wrapper holding sessions in a hash map keyed by string.
 */
package com.evrivel.realityscan.api.functions

import java.util.HashMap

internal data class UcsSessions(val sessions: HashMap<String, UcsSession>)
