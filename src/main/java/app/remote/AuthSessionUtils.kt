/*
 * Builds a ClientSession from an AuthResponse and the previous session. Expiry times are computed
 * with saturating addition. Timestamps are parsed from either an epoch number or one of several
 * date patterns. createSession validates the token and expiries and reuses values from the
 * previous session only when the login type matches or when the same user account is signing in
 * again.
 */
package app.remote

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Patterns are tried in this order, and the first one that consumes the whole string wins.
 */
val formats = listOf(
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
    "yyyy-MM-dd'T'HH:mm:ssZ",
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd"
)

/**
 * Rejects non-positive durations; if the sum would overflow, the result is clamped, e.g. now =
 * Long.MAX_VALUE - 5 plus 10 returns Long.MAX_VALUE.
 */
fun addTokenDuration(now: Long, seconds: Long): Long {
    if (seconds <= 0L) {
        throw IllegalArgumentException("Token duration is invalid.")
    }
    // Saturate on overflow instead of failing
    return runCatching { Math.addExact(now, seconds) }.getOrDefault(Long.MAX_VALUE)
}

/**
 * Returns 0 for blank or unparseable input. A number above 100_000_000_000 is divided by 1000,
 * e.g. 1_700_000_000_000 becomes 1_700_000_000.
 */
fun parseTimestampSeconds(value: String?): Long {
    val raw = value?.trim().orEmpty()
    if (raw.isEmpty()) {
        return 0L
    }
    val number = raw.toLongOrNull()
    if (number != null) {
        // Values this large are taken as milliseconds
        return if (number > 100_000_000_000L) number / 1000 else number
    }
    for (pattern in formats) {
        val position = ParsePosition(0)
        val format = SimpleDateFormat(pattern, Locale.ROOT)
        format.isLenient = false
        // Patterns carrying a zone designator start from UTC; patterns without one are read in the
        // device's default zone.
        format.timeZone = if (!pattern.contains('X', ignoreCase = false) && !pattern.endsWith("Z", ignoreCase = false)) {
            TimeZone.getDefault()
        } else {
            TimeZone.getTimeZone("UTC")
        }
        // The parse must consume every character, so a shorter pattern cannot match just a prefix
        // of a longer timestamp.
        val date = format.parse(raw, position)?.takeIf { position.index == raw.length }
        val seconds = date?.let { it.time / 1000 }
        if (seconds != null) {
            return seconds
        }
    }
    return 0L
}

internal fun AuthResponse.createSession(
    loginType: AccountType,
    nowSeconds: Long,
    previous: ClientSession
): ClientSession {
    if (loginType == AccountType.NONE) {
        throw IllegalArgumentException("Auth response cannot create an empty session.")
    }
    val resolvedToken = token.trim()
    if (resolvedToken.isEmpty()) {
        throw IllegalArgumentException("Auth token is empty.")
    }
    val expiresIn = expiresInSeconds
    if (expiresIn <= 0L) {
        throw IllegalArgumentException("Auth token expiration is invalid.")
    }
    val refreshTokenValue = refreshToken?.trim().orEmpty()
    // A USER login keeps the previous refresh token when the response sends none; every other
    // login type gets an empty refresh token.
    val resultToken = if (loginType == AccountType.USER) refreshTokenValue.ifEmpty { previous.refreshToken } else ""
    if (loginType == AccountType.USER && resultToken.isEmpty()) {
        throw IllegalArgumentException("User refresh token is empty.")
    }
    val sameType = loginType == previous.loginType
    // The previous UID is reused only when the login type is unchanged.
    val uid = userUid.trim().ifEmpty { (if (sameType) previous.userUid else null) ?: "" }
    if (loginType == AccountType.USER && uid.isEmpty()) {
        throw IllegalArgumentException("User UID is empty.")
    }
    val sameAccount = loginType == AccountType.USER && previous.loginType == AccountType.USER && uid == previous.userUid
    val refreshTokenExpiresIn = refreshTokenExpiresInSeconds
    // If no duration is given and the refresh token or account is new, the expiry falls to
    // nowSeconds, which the check below then rejects for USER logins.
    val resultRefreshTokenExpiresAt = when {
        loginType != AccountType.USER -> 0L
        refreshTokenExpiresIn != null -> addTokenDuration(nowSeconds, refreshTokenExpiresIn)
        previous.refreshToken == resultToken || sameAccount -> previous.refreshTokenExpireAt
        else -> nowSeconds
    }
    if (loginType == AccountType.USER && resultRefreshTokenExpiresAt <= nowSeconds) {
        throw IllegalArgumentException("User refresh token expiration is invalid.")
    }
    // The level comes only from the previous session of the same account; otherwise it is 0.
    val resultVipLevel = (if (sameAccount) previous.vipLevel else null) ?: 0
    val vipEnd = vipEndTime
    val resultVipExpireTime = if (vipEnd != null) {
        parseTimestampSeconds(vipEnd)
    } else {
        (if (sameAccount) previous.vipExpireAt else null) ?: 0L
    }
    val resultPhone = phone?.trim().orEmpty().ifEmpty { (if (sameType) previous.phone else null) ?: "" }
    val tokenExpiresAt = addTokenDuration(nowSeconds, expiresIn)
    // Auto-renew survives only for the same account that still has a positive VIP level and
    // expiry.
    val autoRenewSubscribed = sameAccount && previous.autoRenewSubscribed && resultVipLevel > 0 && resultVipExpireTime > 0L
    return ClientSession(
        loginType = loginType,
        userUid = uid,
        phone = resultPhone,
        token = resolvedToken,
        refreshToken = resultToken,
        tokenExpireAt = tokenExpiresAt,
        refreshTokenExpireAt = resultRefreshTokenExpiresAt,
        vipLevel = resultVipLevel,
        vipExpireAt = resultVipExpireTime,
        temporaryVipExpireAt = previous.temporaryVipExpireAt,
        autoRenewSubscribed = autoRenewSubscribed
    )
}
