package app.ime.util2

import app.remote.AccountType
import app.skin.FileUtils
import app.statistics.StatisticsSessionIdentity

// Split from the pending grab-bag MiscUtilsKt.kt: the statistics source's session identity.

internal fun hashUserIdentity(accountType: AccountType, userUid: String?): StatisticsSessionIdentity {
    val hash = when (accountType) {
        AccountType.NONE, AccountType.GUEST -> null
        AccountType.USER -> {
            // Trimming makes UIDs that differ only by surrounding whitespace hash alike. A null or
            // blank UID throws IllegalArgumentException.
            val safeUid = userUid?.trim().orEmpty()
            require(safeUid.isNotEmpty()) { "Authenticated statistics identity requires a user UID." }
            FileUtils.sha256Hex("valmetia-statistics-user:$safeUid".toByteArray(Charsets.UTF_8))
        }
    }
    return StatisticsSessionIdentity(
        sessionType = accountType,
        userUidHash = hash,
    )
}
