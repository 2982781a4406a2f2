/*
 * Holds a serializable snapshot of the account's login, token and VIP state and answers VIP
 * questions about it. checkAllowed holds the single access rule. The companion helpers feed it the
 * current epoch second and map its answer to VipAccessResult, so the access rule only needs
 * changing in one place. VIP expiry fields are epoch seconds, matching the currentTimeMillis /
 * 1000 values passed in.
 */
package app.remote

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable

@Serializable
data class ClientSession(
    val loginType: AccountType = AccountType.NONE,
    val userUid: String = "",
    val phone: String = "",
    val token: String = "",
    val refreshToken: String = "",
    val tokenExpireAt: Long = 0L,
    val refreshTokenExpireAt: Long = 0L,
    val vipLevel: Int = 0,
    val vipExpireAt: Long = 0L,
    val temporaryVipExpireAt: Long = 0L,
    val autoRenewSubscribed: Boolean = false,
) {
    val isUser: Boolean
        get() = loginType == AccountType.USER

    fun formatExpiry(zone: TimeZone): String? {
        // The later of the paid and temporary expiries is shown. When both are zero or negative
        // there is no VIP and the result is null.
        val seconds = maxOf(vipExpireAt, temporaryVipExpireAt)
        if (seconds <= 0) return null
        // multiplyExact throws only for seconds past Long.MAX_VALUE / 1000. In that case the
        // result is null rather than a wrapped, wrong date.
        val millis = runCatching { Math.multiplyExact(seconds, 1000L) }.getOrNull() ?: return null
        return SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply {
            timeZone = zone
        }.format(Date(millis))
    }

    // Level 1 is also granted while a temporary VIP is still running.
    fun checkAllowed(required: Int, nowSeconds: Long): Boolean {
        // A requirement of zero or less needs no VIP at all.
        if (required <= 0) return true
        if (required <= 1 && nowSeconds < temporaryVipExpireAt) return true
        // Expiry is exclusive. With vipExpireAt = 1000, nowSeconds 999 passes and 1000 fails,
        // whatever the level.
        return vipLevel >= required && nowSeconds < vipExpireAt
    }

    companion object {
        @JvmStatic
        fun isAllowedNow(snapshot: ClientSession): Boolean {
            return isAllowedAt(
                snapshot = snapshot,
                requiredVipLevel = 1,
                nowSeconds = System.currentTimeMillis() / 1000L,
            )
        }

        fun isAllowedAt(
            snapshot: ClientSession,
            requiredVipLevel: Int = 1,
            nowSeconds: Long = System.currentTimeMillis() / 1000L,
        ): Boolean = snapshot.checkAllowed(requiredVipLevel, nowSeconds)

        fun checkAccess(
            snapshot: ClientSession,
            minimumVipLevel: Int = 1,
        ): VipAccessResult {
            // The clock is read once here, so the level check and the expiry check use the same
            // instant.
            return if (isAllowedAt(snapshot, minimumVipLevel, System.currentTimeMillis() / 1000L)) {
                VipAccessResult.Granted
            } else {
                VipAccessResult.PurchaseRequired
            }
        }
    }
}
