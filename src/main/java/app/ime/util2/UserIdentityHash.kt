package app.ime.util2

import app.remote.AccountType
import app.statistics.StatisticsSessionIdentity
import java.security.MessageDigest

// Split from the pending grab-bag MiscUtilsKt.kt: the statistics source's session identity.

private fun String.sha256Hex(): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(this.toByteArray(Charsets.UTF_8))
    return buildString(bytes.size * 2) {
        bytes.forEach { byte ->
            append("0123456789abcdef"[(byte.toInt() ushr 4) and 0x0f])
            append("0123456789abcdef"[byte.toInt() and 0x0f])
        }
    }
}

internal fun hashUserIdentity(accountType: AccountType, userUid: String?): StatisticsSessionIdentity {
    val hash = when (accountType) {
        AccountType.NONE, AccountType.GUEST -> null
        AccountType.USER -> {
            // Trimming makes UIDs that differ only by surrounding whitespace hash alike. A null or
            // blank UID throws IllegalArgumentException.
            val safeUid = userUid?.trim().orEmpty()
            require(safeUid.isNotEmpty()) { "Authenticated statistics identity requires a user UID." }
            "valmetia-statistics-user:$safeUid".sha256Hex()
        }
    }
    return StatisticsSessionIdentity(
        sessionType = accountType,
        userUidHash = hash,
    )
}
