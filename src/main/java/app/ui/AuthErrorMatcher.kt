/*
 * Detects a failed session-ready action whose exception message mentions unauthorized, in either
 * spelling and in any letter case.
 */
package app.ui

import app.capture2.ActionResult
import com.evrivel.realityscan.api.ApiAction

private val unauthorizedPattern = Regex("unauthorized|unauthorised", RegexOption.IGNORE_CASE)

fun ActionResult.isUnauthorizedError(): Boolean {
    return action == ApiAction.SessionReady && !isSuccess
        && exception?.message?.contains(unauthorizedPattern) == true
}
