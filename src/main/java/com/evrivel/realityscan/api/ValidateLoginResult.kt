/*
 * Five outcomes a login validation can report, from logged in to update required.
 */
package com.evrivel.realityscan.api

enum class ValidateLoginResult {
    LoggedIn,
    LoggedInAfterTokenRefresh,
    LoggedOut,
    RefreshNetworkError,
    UpdateRequired,
}
