/*
 * Stand-in for ARCore's exceptions (com.google.ar:core, not served on Maven Central), the ones the app catches or
 * the session stand-in throws.
 */
package com.google.ar.core.exceptions

open class UnavailableException(message: String? = null) : Exception(message)

class UnavailableDeviceNotCompatibleException(message: String? = null) : UnavailableException(message)

class FatalException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)

class SessionPausedException(message: String? = "Session is paused") : IllegalStateException(message)
