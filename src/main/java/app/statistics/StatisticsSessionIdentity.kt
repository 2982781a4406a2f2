package app.statistics

import app.remote.AccountType

/** Statistics session identity: session type plus an optional SHA-256 user UID hash. */
internal data class StatisticsSessionIdentity(val sessionType: AccountType, val userUidHash: String?) {
    init {
        // No session yet (NONE) and a guest must carry no hash; a user needs exactly 64 lowercase
        // hex characters.
        when (sessionType) {
            AccountType.NONE, AccountType.GUEST -> require(userUidHash == null) {
                "Anonymous statistics identity must not contain a user UID hash."
            }
            AccountType.USER -> require(userUidHash != null && UID_HASH_PATTERN.matches(userUidHash)) {
                "Authenticated statistics identity requires a SHA-256 user UID hash."
            }
        }
    }

    private companion object {
        /**
         * Lowercase only; an uppercase hex digest fails validation.
         */
        val UID_HASH_PATTERN = "[0-9a-f]{64}".toRegex()
    }
}
