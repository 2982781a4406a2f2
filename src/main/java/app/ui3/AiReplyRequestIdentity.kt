/*
 * A data class, so equality covers the user, the login type and both generation counters.
 */
package app.ui3

import app.remote.AccountType

internal data class AiReplyRequestIdentity(
    val userUid: String,
    val loginType: AccountType,
    val inputGeneration: Long,
    val requestGeneration: Long,
)
