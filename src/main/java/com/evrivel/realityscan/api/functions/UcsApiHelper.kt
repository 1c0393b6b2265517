/*
 * Builds the per-environment API configuration and turns UCS error codes into typed exceptions.
 * createConfig picks one of two fixed UcsApiConfig values by a production flag. createException
 * logs non-success codes and maps policy, upgrade and maintenance errors to specific ApiException
 * subtypes, whether they arrive as a bare code or as an HTTP status with a marker in the message.
 */
package com.evrivel.realityscan.api.functions

import android.util.Log
import app.capture2.UnmetPolicyException
import app.net.ServerSettings
import com.evrivel.realityscan.api.AccountPolicy
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.MaintenanceModeException
import com.evrivel.realityscan.api.UpgradeRequiredException

object UcsApiHelper {

    /**
     * Only the login, Sketchfab and EULA URLs differ between environments. The EULA key and the
     * limit of 250 photos are shared.
     */
    internal fun createConfig(isProductionEnv: Boolean): UcsApiConfig {
        val releaseConfig = UcsApiConfig(
            epicAuthorizeUrl = ServerSettings.url("https://accounts.example/id/authorize?client_id=PROD_CLIENT_ID&redirect_uri=eos.PROD_CLIENT_ID://login/auth&response_type=code&scope=basic_profile+offline_access&prompt=select_account"),
            sketchfabAuthorizeUrl = ServerSettings.url("https://sketchfab.com/oauth2/authorize/?client_id=SKETCHFAB_PROD_CLIENT_ID&redirect_uri=eos.PROD_CLIENT_ID://sketchfab/auth&response_type=code"),
            eulaServiceBaseUrl = ServerSettings.url("https://eula.example/eulatracking"),
            eulaKey = "UCS_CLIENT_ID",
            maxPhotoCount = 250
        )

        val developmentConfig = UcsApiConfig(
            epicAuthorizeUrl = ServerSettings.url("https://accounts-dev.example/id/authorize?client_id=DEV_CLIENT_ID&redirect_uri=eos.DEV_CLIENT_ID://login/auth&response_type=code&scope=basic_profile+offline_access&prompt=select_account"),
            sketchfabAuthorizeUrl = ServerSettings.url("https://sketchfab.com/oauth2/authorize/?client_id=SKETCHFAB_DEV_CLIENT_ID&redirect_uri=eos.DEV_CLIENT_ID://sketchfab/auth&response_type=code"),
            eulaServiceBaseUrl = ServerSettings.url("https://eula-dev.example/eulatracking"),
            eulaKey = "UCS_CLIENT_ID",
            maxPhotoCount = 250
        )

        // Both configurations are built on every call, and only the one for the requested
        // environment is returned.
        return if (isProductionEnv) releaseConfig else developmentConfig
    }

    /**
     * Only builds and logs the exception; callers throw it. The code is either a bare server error
     * code or an "HTTP:<status>" string, as uploadFileStream builds from a response status.
     */
    fun createException(
        tag: String,
        code: String,
        message: String,
        errorCause: Exception? = null,
        isReported: Boolean = true
    ): ApiException {
        // Log error only for non-2xx HTTP status codes
        if (!code.startsWith("HTTP:2")) {
            // Non-HTTP codes such as "upgrade_required" also fail the prefix test and are logged,
            // while "HTTP:204" is not.
            Log.e(tag, "$code: $message", errorCause)
        }

        // The first matching branch wins. Because && binds tighter than ||, each condition reads:
        // code equals the marker, or code is HTTP:403 and the message contains the marker. An
        // HTTP:403 message carrying both the EGPI and age markers yields Egpi, and one with no
        // marker falls to the generic branch.
        return when {
            // EGPI issue
            code == "account_data_policy_insufficient_egpi" ||
                    code == "HTTP:403" && "account_data_policy_insufficient_egpi" in message ->
                UnmetPolicyException(AccountPolicy.Egpi, code, "Session has expired", errorCause, isReported)

            // Account policy exceptions (Age of Majority)
            code == "account_data_policy_insufficient_age_of_majority" ||
                    code == "HTTP:403" && "account_data_policy_insufficient_age_of_majority" in message ->
                UnmetPolicyException(AccountPolicy.AgeOfMajority, code, "Account does not yet meet the age requirements", errorCause, isReported)

            // Account banned
            code == "account_is_banned" ||
                    code == "HTTP:403" && "account_is_banned" in message ->
                UnmetPolicyException(AccountPolicy.Banned, code, "Account is banned", errorCause, isReported)

            // App upgrade required
            code == "upgrade_required" ||
                    code == "HTTP:426" ->
                UpgradeRequiredException(code, "App upgrade required", errorCause, isReported)

            // Maintenance mode
            code == "maintenance_mode_enabled" ||
                    code == "HTTP:520" ->
                MaintenanceModeException(code, "Down for maintenance work", errorCause, isReported)

            else -> {
                // Unmapped codes keep the caller's message, while each mapped branch above
                // replaces it with fixed text.
                ApiException(code, message, errorCause, isReported)
            }
        }
    }
}
