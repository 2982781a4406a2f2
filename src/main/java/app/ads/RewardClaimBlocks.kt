package app.ads

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import reward.MembershipManager
import reward.RewardAdClaimPayload

/** The steps RewardClaimContinuation runs beside and after the reward ad. */

/** Waits for the reward callback of the ad shown for order [orderNo] on [placement]. */
class AdStageBlock(
    private val events: Flow<AdEvent?>,
    private val placement: AdPlacement,
    private val orderNo: String,
) : suspend (CoroutineScope) -> AdEvent {
    override suspend fun invoke(scope: CoroutineScope): AdEvent = events.filterNotNull().first {
        it.name == AdEvent3.REWARD_CALLBACK && it.common.placement == placement && it.common.rewardOrderId == orderNo
    }
}

/** Follows the placement's state while the flow runs, calling [onUpdate] on each change. */
class ClaimPollBlock(
    private val controller: AdController,
    private val placement: AdPlacement,
    private val orderNo: String,
    private val onUpdate: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.stateFlow.map { it.placements[placement] }.distinctUntilChanged().collect { onUpdate() }
    }
}

/** Waits until the reward ad is no longer on screen. */
class PollWaitBlock(
    private val controller: AdController,
    private val placement: AdPlacement,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = controller.awaitIdle(placement)
}

/** Waits for the reward callback that [rewarded] listens for. */
class AwaitConfirmationBlock(
    private val rewarded: Deferred<AdEvent>,
) : suspend (CoroutineScope) -> AdEvent {
    override suspend fun invoke(scope: CoroutineScope): AdEvent = rewarded.await()
}

internal fun compactId(uuid: String): String = uuid.replace("-", "")

/** The user's message for a reward ad that did not come on screen. */
internal fun failureMessage(outcome: ShowWaiting, placement: AdPlacement): String = "广告加载失败，请稍后重试"

/**
 * Claims the verified reward [record] on the server, marks it reconciled in [store] and refreshes
 * the membership; a flow left meanwhile reports skipped.
 */
internal suspend fun claimPendingReward(
    record: PendingRewardAd,
    membershipManager: MembershipManager,
    store: PendingRewardStore,
    isStillActive: () -> Boolean,
): RewardClaimResult {
    val claim = membershipManager.claimMembershipOrder(record.orderNo!!, RewardAdClaimPayload(record.eventId!!, record.rewardedAt!!))
    store.claimForOwner(record.toOwnerRecord()!!, record.requestId, Instant.now().toString(), System.currentTimeMillis())
    membershipManager.refreshMembership()
    return if (isStillActive()) RewardClaimSucceeded(claim) else RewardClaimSkipped
}
