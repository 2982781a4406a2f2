/*
 * Runs API calls passed in as suspend lambdas and turns each outcome into an ApiResult, but first
 * waits until clientFlow or configFlow publishes a value. executeWithRetry can run the session's
 * prepare step before the request. On a 401 it refreshes once and repeats the request, and it
 * calls invalidate if the repeat is still 401. requestWithFallback uses the same readiness gate
 * without any session handling, and both go through executeRequest to map responses and
 * exceptions.
 */
package app.network

import app.session.Dispatchers
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * 网络组件
 * 统一的HTTP请求处理，基于Retrofit的实现
 */
object ValmetiaNetwork {

    /**
     * Decoding skips unknown keys, accepts lenient syntax, and coerces nulls or unknown enum
     * values to defaults; with explicitNulls off, missing nullable fields decode as null.
     * executeRequest uses it for HTTP error bodies.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    @JvmField
    @Volatile
    var client: Retrofit? = null

    @JvmField
    @Volatile
    var config: SessionManagement? = null

    @JvmField
    @Volatile
    var timeoutMillis: Long = 15000 // 15秒超时时间

    @JvmField
    val clientFlow = MutableStateFlow<Retrofit?>(null)

    @JvmField
    val configFlow = MutableStateFlow<SessionStateException?>(null)

    /**
     * Reads clientFlow, whereas createSingleAttempt reads the client field; each throws until its
     * own source is set.
     */
    fun requireClient(): Retrofit {
        return clientFlow.value
            ?: throw IllegalStateException("ValmetiaNetwork.init(...) must be called before create().")
    }

    /**
     * An HTTP 401 and a 200 response whose body code is 401 (mapped to BusinessError by
     * executeRequest) both count as unauthorized.
     */
    private fun isUnauthorized(result: ApiResult): Boolean {
        return when (result) {
            is HttpError -> result.code == 401
            is BusinessError -> result.code == 401
            else -> false
        }
    }

    /**
     * 等待客户端或配置就绪；超时返回不可用错误，否则返回就绪状态中携带的错误
     */
    private suspend fun fetchConfig(): SessionStateException? {
        // Values below 1 are raised to 1 ms, so timeoutMillis = 0 still waits 1 ms before
        // reporting the service unavailable.
        val timeout = timeoutMillis.takeIf { it >= 1L } ?: 1L
        val state = withTimeoutOrNull(timeout) {
            combine(clientFlow, configFlow) { createdClient, resolvedConfig ->
                createdClient to resolvedConfig
            }
                .first { (createdClient, resolvedConfig) ->
                    createdClient != null || resolvedConfig != null
                }
        }
        if (state == null) {
            return SessionStateException("业务服务暂不可用，请稍后重试", null)
        }
        // Only a published start failure carries an error, and any other ready state lets the
        // request go ahead.
        return state.second.takeIf { state.first == null }
    }

    fun createSingleAttempt(): Retrofit = client ?: throw IllegalStateException(
        "ValmetiaNetwork.init(...) must be called before createSingleAttempt()."
    )

    /**
     * 执行请求：按需先执行配置的准备步骤，遇到 401 时刷新并重试一次
     * @param useConfig 是否使用会话配置，默认true
     */
    suspend fun executeWithRetry(useConfig: Boolean = true, proceed: suspend () -> ApiResponse<*>): ApiResult {
        val timedOutConfig = fetchConfig()
        if (timedOutConfig != null) {
            return UnknownError(timedOutConfig)
        }
        // config is read once, so prepare, refresh and invalidate all use the same instance even
        // if the volatile field is replaced mid-call.
        val sessionManagement = config
        val controller = if (useConfig) {
            sessionManagement
        } else {
            null
        }
        if (controller != null) {
            // prepare fails either by throwing or by returning a non-null value, which is used as
            // the error message; either case aborts before any request is sent.
            val prepared = invokeGuarded { controller.prepare() }
            val e = prepared.exceptionOrNull()
            if (e != null) {
                return UnknownError(e)
            }
            val message = prepared.getOrNull() as String?
            if (message != null) {
                return UnknownError(
                    IllegalStateException(message)
                )
            }
        }
        // Dispatchers.placeholder is captured before each attempt, and the refresh or invalidate
        // callback gets the value that was current for the attempt that got the 401.
        val requestToken: String? = Dispatchers.placeholder
        val first = executeRequest(proceed)
        if (controller == null) {
            return first
        }
        if (!isUnauthorized(first)) {
            return first
        }
        // Only an explicit true from refresh leads to a retry; false or null returns the first 401
        // result unchanged.
        val refreshed = invokeGuarded { controller.refreshAfterUnauthorized.invoke(requestToken) }
        val refreshFailure = refreshed.exceptionOrNull()
        if (refreshFailure != null) {
            return UnknownError(refreshFailure)
        }
        if (refreshed.getOrNull() != true) {
            return first
        }
        val retryToken: String? = Dispatchers.placeholder
        // Example: the first call gets a 401, refresh returns true and the retry gets 200, so the
        // retry's Success is returned. If the retry gets another 401, invalidate runs and the
        // retried result is returned unless invalidate throws.
        val retried = executeRequest(proceed)
        if (!isUnauthorized(retried)) {
            return retried
        }
        val invalidated = invokeGuarded<String?> {
            controller.invalidate.invoke(retryToken)
            null
        }
        val invalidateError = invalidated.exceptionOrNull()
        if (invalidateError != null) {
            return UnknownError(invalidateError)
        }
        val reason = invalidated.getOrNull()
        return if (reason != null) UnknownError(IllegalStateException(reason)) else retried
    }

    suspend fun requestWithFallback(proceed: suspend () -> ApiResponse<*>): ApiResult {
        val unavailable = fetchConfig()
        if (unavailable != null) {
            return UnknownError(unavailable)
        }
        return executeRequest(proceed)
    }

    /**
     * CancellationException is rethrown so coroutine cancellation keeps propagating; any other
     * Exception becomes a failed Result, and Errors still escape.
     */
    private suspend fun <T> invokeGuarded(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block.invoke())
        } catch (t: CancellationException) {
            throw t
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun executeRequest(proceed: suspend () -> ApiResponse<*>): ApiResult {
        return try {
            val response = proceed.invoke()
            // Only body code 200 gives Success; an HTTP 200 whose body code is 500 becomes
            // BusinessError(code = 500).
            if (response.code == 200) {
                Success(
                    data = response.data,
                    message = response.message,
                    timestamp = response.timestamp,
                    errorCode = response.errorCode
                )
            } else {
                BusinessError(
                    code = response.code,
                    message = response.message,
                    timestamp = response.timestamp,
                    errorCode = response.errorCode
                )
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: HttpException) {
            // A blank or unreadable error body, or one that doesn't decode as
            // ApiResponse<JsonElement>, falls back to the HTTP status message with null apiCode,
            // timestamp and errorCode.
            val errorBody = runCatching {
                e.response()?.errorBody()?.string()
            }.getOrNull()?.takeIf { it.isNotBlank() }
            val errorResponse = errorBody?.let {
                runCatching {
                    json.decodeFromString(
                        ApiResponse.serializer(
                            JsonElement.serializer()
                        ), it
                    )
                }.getOrNull()
            }
            HttpError(
                code = e.code(),
                message = errorResponse?.message ?: e.message(),
                apiCode = errorResponse?.code,
                timestamp = errorResponse?.timestamp,
                errorCode = errorResponse?.errorCode,
                throwable = e
            )
        } catch (e: IOException) {
            // The order of the catch branches sets the result type: cancellation is rethrown
            // first, then I/O failures become NetworkError, serialization failures ParseError, and
            // anything else UnknownError.
            NetworkError(e)
        } catch (e: SerializationException) {
            ParseError(e)
        } catch (e: Exception) {
            UnknownError(e)
        }
    }

}
