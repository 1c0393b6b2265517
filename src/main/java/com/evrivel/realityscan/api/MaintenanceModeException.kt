package com.evrivel.realityscan.api

/** The server is down for maintenance (HTTP 520 or code "maintenance_mode_enabled"). */
class MaintenanceModeException(code: String, message: String, cause: Throwable? = null, report: Boolean = true) :
    ApiException(code, message, cause, report)
