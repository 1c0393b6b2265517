/*
 * An ApiException that also carries which AccountPolicy the account failed to meet.
 */
package app.capture2

import com.evrivel.realityscan.api.AccountPolicy
import com.evrivel.realityscan.api.ApiException

class UnmetPolicyException(@JvmField val unmetPolicy: AccountPolicy, code: String, message: String, cause: Throwable?, retryable: Boolean) : ApiException(code, message, cause, retryable)
