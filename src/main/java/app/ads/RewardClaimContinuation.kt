/*
 * Runs one rewarded-ad claim inside the caller's scope. Two helper coroutines are started first,
 * one on the ad's event channel and one on the controller; then the ad is shown, and its
 * completion and confirmation are awaited with timeouts. Once the confirmation passes the account
 * check, a pending reward record for adUnitId is reused or created and handed to
 * claimPendingReward. Both helpers are cancelled and the placement is finished on every exit path,
 * including exceptions and cancellation.
 */
package app.ads

import androidx.activity.ComponentActivity
import reward.MembershipManager
import java.time.Instant
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Shows a rewarded ad for [placement] and claims the reward once the ad reports completion.
 * The placement is always released when the flow ends.
 */
class RewardClaimContinuation(
    private val controller: AdController,
    private val activity: ComponentActivity,
    private val placement: AdPlacement,
    private val request: AdRequestContext,
    private val shouldProceed: () -> Boolean,
    private val isStillActive: () -> Boolean,
    private val pendingRewardStore: PendingRewardStore,
    private val owner: RewardAdOwner,
    private val rewardTemplate: Ref.ObjectRef<PendingRewardAd>,
    private val membershipManager: MembershipManager,
    private val channel: Flow<AdEvent?>,
    private val adUnitId: String,
    private val onUpdate: () -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ): RewardClaimResult {
        // UNDISPATCHED runs the block immediately up to its first suspension, so it is already
        // collecting from channel before showRewardedAd is called.
        val sessionReplacementJob = scope.async(
            start = CoroutineStart.UNDISPATCHED,
            block = AdStageBlock(
                channel,
                placement,
                adUnitId,
            ),
        )
        // Started the same way; it is cancelled in finally without waiting for it to finish.
        val cancelJob = scope.launch(
            start = CoroutineStart.UNDISPATCHED,
            block = ClaimPollBlock(
                controller,
                placement,
                adUnitId,
                onUpdate,
            ),
        )
        try {
            val outcome = controller.showRewardedAd(
                activity,
                placement,
                request = request,
            )
            // This is checked before the outcome, so a false shouldProceed yields
            // RewardClaimSkipped even when the show failed.
            if (!shouldProceed()) return RewardClaimSkipped
            if (outcome != ShowStarted) {
                return RewardClaimFailed(failureMessage(outcome, placement))
            }
            // Null means that 180000 ms (three minutes) passed without PollWaitBlock finishing.
            val sessionState = withTimeoutOrNull(
                180000L,
                PollWaitBlock(
                    controller,
                    placement,
                ),
            )
            // Null after 2500 ms without a result from AwaitConfirmationBlock; this wait starts
            // only after the first wait ends.
            val confirmation = withTimeoutOrNull(
                2500L,
                AwaitConfirmationBlock(
                    sessionReplacementJob,
                ),
            )
            if (!isStillActive()) return RewardClaimSkipped
            if (confirmation == null) {
                // The failure message depends on whether the poll wait also timed out.
                if (sessionState == null) {
                    return RewardClaimFailed("\u5e7f\u544a\u64ad\u653e\u8d85\u65f6\uff0c\u5956\u52b1\u672a\u9886\u53d6")
                }
                return RewardClaimFailed("\u672a\u5b8c\u6210\u5e7f\u544a\u4efb\u52a1\uff0c\u5956\u52b1\u4ecd\u53ef\u7ee7\u7eed\u9886\u53d6")
            }
            val confirmedAccount = confirmation.common.userId
            if (confirmedAccount != null) {
                // A non-blank account that differs from the current owner means the user switched accounts.
                val trimmedAccount = confirmedAccount.trim().takeIf { it.length > 0 }
                if (trimmedAccount != null && trimmedAccount != owner.userUid) {
                    return RewardClaimFailed("\u767b\u5f55\u8d26\u53f7\u5df2\u53d8\u5316\uff0c\u5956\u52b1\u672a\u6838\u9500")
                }
            }
            // singleOrNull returns null both for no match and for two or more matches, so
            // duplicates also lead to a new record.
            var record = pendingRewardStore.getForOwner(owner).singleOrNull {
                it.stage == AdStage.VERIFIED_PENDING_CLAIM && it.orderNo == adUnitId
            }
            if (record == null) {
                val uuid = UUID.randomUUID().toString()
                // Copies the template with a fresh random event id of at most 35 characters and
                // the current time as both an ISO string and epoch millis.
                record = rewardTemplate.element.copy(
                    stage = AdStage.VERIFIED_PENDING_CLAIM,
                    eventId = "ad_" + compactId(uuid).take(32),
                    rewardedAt = Instant.now().toString(),
                    updatedAtEpochMillis = System.currentTimeMillis(),
                )
                // A rejected add leaves record null, which leads to the save-failure result below.
                if (!pendingRewardStore.add(record)) {
                    record = null
                }
            }
            if (record == null) {
                return RewardClaimFailed("\u5e7f\u544a\u5956\u52b1\u72b6\u6001\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
            }
            return claimPendingReward(record, membershipManager, pendingRewardStore, isStillActive)
        } finally {
            // Runs on every return, exception or cancellation; the poller is only cancelled, while
            // the stage job is also awaited before the placement is finished.
            cancelJob.cancel(null)
            sessionReplacementJob.cancelAndJoin()
            controller.finishPlacement(placement)
        }
    }
}
