/*
 * An IllegalStateException that carries an optional numeric code, URL and error code next to its
 * message and cause, each null by default.
 */
package app.remote

internal class ApiErrorException(
    message: String,
    cause: Throwable? = null,
    val code: Int? = null,
    val url: String? = null,
    val errorCode: String? = null
) : IllegalStateException(message, cause)
