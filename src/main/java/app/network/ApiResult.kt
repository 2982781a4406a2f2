package app.network

import app.io.closeable.messageForError
import app.remote.ApiErrorException

/**
 * The outcome of one business API call, as ValmetiaNetwork reports it: Success, or one of the
 * errors BusinessError, HttpError, NetworkError, ParseError and UnknownError.
 */
interface ApiResult

/**
 * The data of a Success; any other result is thrown as an ApiErrorException with the message to
 * show.
 */
@Suppress("UNCHECKED_CAST")
fun <T> ApiResult.unwrapData(): T {
    if (this is Success) return data as T
    val cause = when (this) {
        is HttpError -> throwable
        is NetworkError -> throwable
        is ParseError -> throwable
        is UnknownError -> throwable
        else -> null
    }
    val code = when (this) {
        is HttpError -> apiCode ?: code
        is BusinessError -> code
        else -> null
    }
    throw ApiErrorException(messageForError(), cause, code)
}
