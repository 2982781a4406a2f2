package app.io.closeable

import app.network.ApiResult
import app.network.Success
import app.remote.ApiErrorException
import app.remote.AuthResult
import app.remote.AuthSuccess
import app.remote.ErrorResult

/** AuthRepository's answer unwrapped: the success value, or its message thrown. */
internal fun AuthResult.unwrapResult(): Any? = when (this) {
    is AuthSuccess -> value
    is ErrorResult -> throw ApiErrorException(message)
}

/** A failed call as the exception that carries its message to the user. */
internal fun ApiResult.toErrorInfo(): ApiErrorException = ApiErrorException(messageForError())

/** The data of a successful call; any other result is thrown as its error. */
@Suppress("UNCHECKED_CAST")
internal fun <T> ApiResult.requireData(): T = if (this is Success) data as T else throw toErrorInfo()
