package g0

/** A project is not in the state an operation on it needs. */
class ProjectStateException(message: String, cause: Throwable? = null) : Exception(message, cause)
