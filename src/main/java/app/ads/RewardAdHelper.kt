package app.ads

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.time.Instant
import kotlinx.coroutines.CancellationException
import reward.MembershipManager
import reward.RewardAdClaim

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
     * Claims every reward of the current account that [pendingStore] still holds as verified
     * (its video was watched, its claim did not go through), after dropping the expired ones.
     * A claim that fails stays stored for the next try; the results are keyed by request id.
     */
    suspend fun collectGrantResults(
        membershipManager: MembershipManager,
        pendingStore: PendingRewardStore,
        onDone: () -> Boolean,
    ): Map<String, RewardClaimResult> {
        pendingStore.removeExpired(Instant.now())
        val list = pendingStore.loadAll().filter { it.isValid && it.stage == AdStage.VERIFIED_PENDING_CLAIM }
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
                claimPendingReward(it, membershipManager, pendingStore, onDone)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                RewardClaimFailed(e.message ?: "广告奖励领取失败，请稍后重试")
            }
        }
        return results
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
