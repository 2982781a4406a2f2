package app.ads

import java.time.Instant
import java.time.format.DateTimeParseException
import reward.RewardIdValidator

/** The rules a stored pending reward ad is checked against. */
internal object RewardRules {
    /** Only the free-membership reward placement stores pending rewards. */
    val allowedPlacements = setOf(AdPlacement.REWARD_FREE_VIP)

    /** Request and event ids: ASCII letters, digits, '_' or '-'. */
    val eventIdRules = IdRule(RewardIdValidator.ID_PATTERN)

    class IdRule(private val pattern: Regex) {
        fun f(value: String): Boolean = pattern.matches(value)
    }

    /** An ISO-8601 instant, or null when absent or unparseable. */
    fun parseInstant(value: String?): Instant? =
        value?.let { try { Instant.parse(it) } catch (e: DateTimeParseException) { null } }

    fun findOwner(entry: PendingRewardAd): RewardAdOwner? = entry.toOwnerRecord()
}

/** Reads the times a pending reward ad carries. */
internal object ReconcileTimes {
    fun parseInstant(value: String?): Instant? = RewardRules.parseInstant(value)

    /** A request still waiting for its order expires at requestExpiresAt, later ones at expiresAt. */
    fun readExpiresAt(entry: PendingRewardAd): Instant? =
        parseInstant(entry.expiresAt) ?: parseInstant(entry.requestExpiresAt)

    fun readReconciledAt(entry: PendingRewardAd): Instant? = parseInstant(entry.reconciledAt)
}
