package com.evrivel.realityscan.api

/** The server asks for a newer app version (HTTP 426 or code "upgrade_required"). */
class UpgradeRequiredException(code: String, message: String, cause: Throwable? = null, report: Boolean = true) :
    ApiException(code, message, cause, report)
