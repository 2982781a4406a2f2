package app.ads

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import reward.MembershipManager
import reward.RewardAdClaim
import reward.RewardAdOrder
import reward.RewardAdOrderPayload
import reward.RewardCategory

/** Takes each reward that a stored pending reward ad was later claimed for. */
fun interface GrantCallback {
    fun onGranted(claim: RewardAdClaim)
}

/** The placements that grant free membership, the reward launcher's state switches, and the claims of stored rewards. */
object RewardAdHelper {
    @JvmField
    val freeVipSet: Set<AdPlacement> = setOf(AdPlacement.REWARD_FREE_VIP)

    @JvmStatic
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    @JvmStatic
    fun readBooleanState(state: State<Boolean>): Boolean = state.value

    /**
     * Takes up every reward of the current account that [pendingStore] still holds, after dropping
     * the expired ones: a request whose order never arrived is ordered again (RewardClaimSkipped:
     * its video is still to be watched), a verified one (its video was watched, its claim did not go
     * through) is claimed. A try that fails stays stored for the next; the results are keyed by
     * request id.
     */
    suspend fun collectGrantResults(
        membershipManager: MembershipManager,
        pendingStore: PendingRewardStore,
        onDone: () -> Boolean,
    ): Map<String, RewardClaimResult> {
        pendingStore.removeExpired(Instant.now())
        val list = pendingStore.loadAll().filter {
            it.isValid && (it.stage == AdStage.REQUEST_PENDING || it.stage == AdStage.VERIFIED_PENDING_CLAIM)
        }
        if (list.isEmpty()) return emptyMap()
        val rewardOwner = try {
            membershipManager.refreshMembership().let { RewardAdOwner(it.userUid, it.userType) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return emptyMap()
        }
        val results = LinkedHashMap<String, RewardClaimResult>()
        for (it in list) {
            if (it.toOwnerRecord() != rewardOwner) continue
            results[it.requestId] = try {
                grantReward(it, membershipManager, pendingStore, onDone)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                RewardClaimFailed(e.message ?: "广告奖励领取失败，请稍后重试")
            }
        }
        return results
    }

    /** One stored reward taken up: a pending request is ordered, a verified reward claimed. */
    suspend fun grantReward(
        it: PendingRewardAd,
        membershipManager: MembershipManager,
        pendingStore: PendingRewardStore,
        onDone: () -> Boolean,
    ): RewardClaimResult {
        if (it.stage != AdStage.REQUEST_PENDING) return claimPendingReward(it, membershipManager, pendingStore, onDone)
        val rewardOwner = it.toOwnerRecord() ?: return RewardClaimSkipped
        requestRewardOrder(rewardOwner, it, membershipManager, pendingStore, onDone)
        return RewardClaimSkipped
    }

    /**
     * Orders the reward of the stored request [it] under its request id (the server answers a
     * repeated id with the order it made for it), and stores the order as ready, unless the request
     * left the store meanwhile.
     */
    suspend fun requestRewardOrder(
        rewardOwner: RewardAdOwner,
        it: PendingRewardAd,
        membershipManager: MembershipManager,
        pendingStore: PendingRewardStore,
        onDone: () -> Boolean,
    ): RewardAdOrder {
        val rewardOrder = membershipManager.submitAdRewardOrder(RewardAdOrderPayload(it.requestId, RewardCategory.FREE_MEMBERSHIP, null))
        if (onDone() && pendingStore.getForOwner(rewardOwner).any { stored -> stored.requestId == it.requestId }) {
            pendingStore.add(it.copy(
                stage = AdStage.ORDER_READY, orderNo = rewardOrder.orderNo, adPlacementId = rewardOrder.adPlacementId,
                expiresAt = rewardOrder.expiresAt, updatedAtEpochMillis = System.currentTimeMillis(),
            ))
        }
        return rewardOrder
    }

    /** A request for an order is good until the end of the server's business day (its daily limit's day). */
    suspend fun fetchExpiryInstant(membershipManager: MembershipManager): Instant {
        val config = membershipManager.refreshConfig()
        return LocalDate.parse(config.businessDate).plusDays(1).atStartOfDay(ZoneId.of(config.timeZone)).toInstant()
    }

    /** Claims the stored rewards, hands each granted one to [callbacks]; returns the request ids granted. */
    suspend fun dispatchGrantCallbacks(
        membershipManager: MembershipManager,
        pendingStore: PendingRewardStore,
        callbacks: GrantCallback,
        onDone: () -> Boolean,
    ): List<String> {
        val granted = collectGrantResults(membershipManager, pendingStore, onDone)
            .filterValues { it is RewardClaimSucceeded }
        granted.values.forEach { callbacks.onGranted((it as RewardClaimSucceeded).claim) }
        return granted.keys.toList()
    }

    /** The rewards of [requestIds] were granted: the free-membership offer (its remaining times) is read again. */
    suspend fun cancelFreeMembershipGrants(membershipManager: MembershipManager, requestIds: List<String>) {
        if (requestIds.isEmpty()) return
        try {
            membershipManager.fetchAdRewardConfig()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The offer is read again when its page opens.
        }
    }
}
