/*
 * Turns a client session into a stable subject key and turns reward-call ApiResult values into
 * data or typed exceptions. buildSubjectKey picks a key prefix from the login type; for guests it
 * falls back to a SHA-256 hex digest of the token. unwrapRewardResult returns Success data and
 * maps every failure to InvalidStateError or AdRewardException. The two member functions at the
 * end only delegate to the extensions.
 */
package reward

import app.io.closeable.messageForError
import app.network.ApiResult
import app.network.BusinessError
import app.network.HttpError
import app.network.NetworkError
import app.network.ParseError
import app.network.Success
import app.network.UnknownError
import app.remote.ClientSession
import app.remote.AccountType
import java.security.MessageDigest
import java.util.Locale

/** 视为业务拒绝的错误码；比较前会去掉首尾空白并转为大写。 */
private val businessErrorCodes = setOf(
    "AD_REWARD_DISABLED",
    "AD_REWARD_SCENE_DISABLED",
    "AD_REWARD_DAILY_LIMIT_REACHED",
    "AD_REWARD_LIMIT_REACHED",
    "AD_REWARD_ORDER_EXPIRED",
    "AD_REWARD_ORDER_NOT_FOUND",
    "FORMAL_USER_REQUIRED",
    "INVALID_ARGUMENT",
    "VALIDATION_ERROR",
)

/**
 * isUnauthorized compares this against both the HTTP code and apiCode of an HttpError, but only
 * against code of a BusinessError.
 */
private const val HTTP_UNAUTHORIZED = 401

/** Account keys and result unwrapping for the reward calls. */
object RewardErrors {
/**
 * 构造当前会话的主体键。
 *
 * 访客没有 userUid 时，仅使用 token 的 SHA-256 摘要。
 *
 * @param clientSession 当前 App 会话。
 * @return 主体键。
 */
fun buildSubjectKey(clientSession: ClientSession): String = when (clientSession.loginType) {
    // Every logged-out session gets this same key.
    AccountType.NONE -> "NONE"
    // A uid of " 42 " gives "GUEST:42". If the trimmed uid is empty, the trimmed token is hashed
    // into 64 lowercase hex characters. If both are empty, the key is "GUEST_MISSING".
    AccountType.GUEST -> clientSession.userUid.trim().takeIf(String::isNotEmpty)?.let { "GUEST:$it" }
        ?: clientSession.token.trim().takeIf(String::isNotEmpty)?.let { token ->
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(token.toByteArray(Charsets.UTF_8))
                .joinToString(separator = "") { byteValue -> "%02x".format(byteValue) }
            "GUEST_TOKEN:$digest"
        } ?: "GUEST_MISSING"
    // A user without a uid gets "USER_MISSING" rather than an exception, so all such sessions
    // share that key.
    AccountType.USER -> clientSession.userUid.trim()
        .takeIf(String::isNotEmpty)?.let { "USER:$it" }
        ?: "USER_MISSING"
}

/**
 * 判断结果是否为未认证。
 *
 * @return true 表示结果为 401 未认证。
 */
fun ApiResult.isUnauthorized(): Boolean = when (this) {
    is HttpError -> code == HTTP_UNAUTHORIZED || apiCode == HTTP_UNAUTHORIZED
    is BusinessError -> code == HTTP_UNAUTHORIZED
    else -> false
}

/**
 * 取出成功结果的数据。
 *
 * 命中业务拒绝码时抛出 [InvalidStateError]；其余失败抛出 [AdRewardException]，
 * HTTP、网络、解析与未知结果保留 cause。
 */
@Suppress("UNCHECKED_CAST")
fun <T> ApiResult.unwrapRewardResult(): T = when (this) {
    is Success -> data as T?
        ?: throw IllegalArgumentException("广告奖励响应数据为空")
    is BusinessError -> {
        // Because the code is normalized first, " ad_reward_limit_reached " matches. A null
        // errorCode gives null, which is not in the set.
        if (errorCode?.trim()?.uppercase(Locale.ROOT) in businessErrorCodes) {
            throw InvalidStateError(messageForError())
        }
        throw AdRewardException(messageForError(), null)
    }
    is HttpError -> {
        val apiError = errorCode?.trim()?.uppercase(Locale.ROOT)
        if (apiError in businessErrorCodes) {
            throw InvalidStateError(messageForError())
        }
        // Unlike BusinessError, an HTTP failure keeps its throwable as the cause.
        throw AdRewardException(messageForError(), throwable)
    }
    is NetworkError -> throw AdRewardException(
        message = "广告奖励网络异常",
        cause = throwable,
    )
    is ParseError -> throw AdRewardException(
        message = "广告奖励响应解析失败",
        cause = throwable,
    )
    is UnknownError -> throw AdRewardException(
        message = "广告奖励结果待确认",
        cause = throwable,
    )
    else -> throw AdRewardException(toString(), null)
}

/** A 401 result: the session is refreshed once and the call retried. */
fun shouldRefreshSession(result: ApiResult): Boolean = result.isUnauthorized()

/**
 * A Success with null data throws IllegalArgumentException, not AdRewardException. Because the
 * cast to T is unchecked, a wrong type fails where the caller uses the value.
 */
fun <T> unwrapOrThrow(result: ApiResult): T = result.unwrapRewardResult()
}

/** A reward call that failed for a reason other than a business rejection; [cause] is kept. */
class AdRewardException(message: String, cause: Throwable?) : IllegalStateException(message, cause)

