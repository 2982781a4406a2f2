package app.io.closeable

import app.network.ApiResult
import app.network.BusinessError
import app.network.HttpError
import app.network.NetworkError
import app.network.ParseError
import app.network.SessionStateException
import app.network.Success
import app.network.UnknownError
import app.remote.ApiErrorException

fun normalizeMessage(value: String): String {
    // Whitespace runs collapse to one space and the text is cut to 120 characters; blank input
    // yields the fixed fallback text.
    val normalized = value.trim().replace(Regex("\\s+"), " ")
    return normalized.take(120).takeIf(String::isNotEmpty)
        ?: "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
}

internal fun ApiResult.messageForError(): String {
    return when (this) {
        is BusinessError -> normalizeMessage(message)
        is HttpError -> when (code) {
            // The server message is shown only when its apiCode is itself a 4xx code.
            400, 409, 422 -> if (apiCode in 400..499) normalizeMessage(message) else "\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            401 -> "\u767b\u5f55\u72b6\u6001\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"
            408 -> "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5"
            429 -> "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            else -> "\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        }
        is NetworkError -> "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5"
        is ParseError -> "\u670d\u52a1\u54cd\u5e94\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        is Success -> ""
        is UnknownError -> when (throwable) {
            is SessionStateException -> "\u4e1a\u52a1\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            else -> "\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        }
        else -> ""
    }
}

internal fun Throwable?.messageOrFallback(fallback: String): String {
    // Only a non-blank message from an ApiErrorException is used; every other throwable, and null,
    // gives fallback.
    return (this as? ApiErrorException)?.message?.takeIf(String::isNotBlank) ?: fallback
}
