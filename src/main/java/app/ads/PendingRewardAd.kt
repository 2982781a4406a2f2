/*
 * Reward-ad order record bound to one owner, advancing through AdStage values. isValid combines
 * enum lookups by stored name, RewardRules checks, shared field limits and the field set that each
 * stage requires; PendingRewardAdSerializer handles encoding.
 */
package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import java.time.Instant
import reward.RewardCategory
import reward.RewardUserType

/**
 * 拥有者隔离的待领取广告订单。
 */
@Serializable(with = PendingRewardAdSerializer::class)
data class PendingRewardAd(
    val ownerUid: String,
    val ownerTypeName: String,
    val grantDigest: String,
    val placementName: String,
    val sceneName: String,
    val sourceRewardInstanceId: String? = null,
    val requestId: String,
    val stage: AdStage,
    val requestExpiresAt: String? = null,
    val orderNo: String? = null,
    val adPlacementId: String? = null,
    val expiresAt: String? = null,
    val eventId: String? = null,
    val rewardedAt: String? = null,
    val reconciledAt: String? = null,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
) {
    /**
     * Matches ownerTypeName case-sensitively against RewardUserType names; an unknown name or an
     * owner failing isValid yields null.
     */
    fun toOwnerRecord(): RewardAdOwner? {
        val ownerType = RewardUserType.entries.firstOrNull {
            it.name == ownerTypeName
        } ?: return null
        return RewardAdOwner(ownerUid, ownerType).takeIf(RewardAdOwner::isValid)
    }

    /**
     * Exact, case-sensitive name match; an unknown name gives null.
     */
    fun findPlacement(): AdPlacement? = AdPlacement.entries.firstOrNull {
        it.name == placementName
    }

    /**
     * Same exact-name lookup as findPlacement, over RewardCategory.
     */
    fun findScene(): RewardCategory? = RewardCategory.entries.firstOrNull {
        it.name == sceneName
    }

    /**
     * Shared checks come first: grantDigest must be exactly 32 letters or digits, requestId at
     * most 64 chars, and created 1000 with updated 999 fails.
     */
    val isValid: Boolean get() {
        if (
            ownerUid.isBlank() ||
            toOwnerRecord() == null ||
            grantDigest.length != 32 ||
            !grantDigest.all(Char::isLetterOrDigit) ||
            findPlacement() !in RewardRules.allowedPlacements ||
            findScene() != RewardCategory.FREE_MEMBERSHIP ||
            !RewardRules.eventIdRules.f(requestId) ||
            requestId.length > 64 ||
            requestExpiresAt != null && RewardRules.parseInstant(requestExpiresAt) == null ||
            createdAtEpochMillis <= 0L ||
            updatedAtEpochMillis < createdAtEpochMillis
        ) return false
        // Any record carrying a sourceRewardInstanceId is rejected.
        if (sourceRewardInstanceId != null) return false

        return when (stage) {
            // Every order-side field must still be null.
            AdStage.REQUEST_PENDING -> orderNo == null &&
                adPlacementId == null &&
                expiresAt == null &&
                eventId == null &&
                rewardedAt == null &&
                reconciledAt == null
            // Each let check is compared to true, so a null field fails it; these fields must
            // exist and pass.
            AdStage.ORDER_READY -> orderNo?.let { !it.isBlank() } == true &&
                adPlacementId?.let { !it.isBlank() } == true &&
                expiresAt?.let { RewardRules.parseInstant(it) != null } == true &&
                eventId == null &&
                rewardedAt == null &&
                reconciledAt == null
            // Adds eventId under the same rules as requestId and a parsable rewardedAt;
            // reconciledAt stays null.
            AdStage.VERIFIED_PENDING_CLAIM -> orderNo?.let { !it.isBlank() } == true &&
                adPlacementId?.let { !it.isBlank() } == true &&
                expiresAt?.let { RewardRules.parseInstant(it) != null } == true &&
                eventId != null &&
                RewardRules.eventIdRules.f(eventId) &&
                eventId.length <= 64 &&
                rewardedAt?.let { RewardRules.parseInstant(it) != null } == true &&
                reconciledAt == null
            // Only reconciledAt and an owner found by RewardRules.findOwner are checked; other
            // fields are not rechecked here.
            AdStage.RECONCILED -> reconciledAt?.let { RewardRules.parseInstant(it) != null } == true &&
                RewardRules.findOwner(this) != null
        }
    }

    /**
     * PUBLICATION mode may build a serializer twice under racing reads but publishes one.
     */
    companion object {
        /** Element serializers by index, as PendingRewardAdSerializer reads them; only stage (7) is looked up. */
        val serializers: Array<Lazy<KSerializer<*>>> = Array(17) { lazy(LazyThreadSafetyMode.PUBLICATION) { AdStage.serializer() } }
    }

    /**
     * True for ORDER_READY with expiresAt missing, unparsable or not after instant; expiry 10:00
     * checked at 10:00 gives true.
     */
    fun isReadyAt(instant: Instant): Boolean =
        stage == AdStage.ORDER_READY &&
            expiresAt?.let(RewardRules::parseInstant)?.isAfter(instant) != true
}
