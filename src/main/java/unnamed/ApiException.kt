package unnamed

/**
 * An API failure: the server's error code and message, or "network" when the server could not be reached.
 * retryable marks an error after which a fresh captcha is needed before the request is tried again.
 */
class ApiException(val code: String, override val message: String, val retryable: Boolean = false) : Exception(message)
