/*
 * Claims a reward and then syncs membership. Before each step, and before the final message, it
 * rechecks that the reward flag is still set and the current privacy agreement is accepted.
 */
package app.ui3

import app.remote.AuthRepository
import androidx.compose.runtime.MutableState
import app.ui2.ToastState
import reward.MembershipManager
import app.settings.backup.SettingsRepository

class RewardClaimCoroutine(
    val repository: SettingsRepository,
    val viewModel: AuthRepository,
    val rewardState: MutableState<Boolean>,
    val membership: MembershipManager,
    val flag: Boolean,
    val host: ToastState,
    val messageState: MutableState<String?>,
) {
    /**
     * Checked again between steps because either condition can change while a suspended task runs;
     * a false result ends the sequence silently.
     */
    private fun settingsReady(): Boolean {
        return rewardState.value && repository.state.value.isPrivacyAgreementAcceptedCurrent()
    }

    suspend fun run() {
        if (settingsReady()) {
            runSuspendCatching(ClaimRewardTask(membership))
            if (settingsReady()) {
                runSuspendCatching(SyncMembershipTask(membership))

                if (settingsReady()) {
                    val currentPrincipal = viewModel.sessionManager.currentSession()
                    val allowed = currentPrincipal.isAllowedNow()
                    // Shows the arrival text when the current session allows access now, and
                    // otherwise the text saying membership is still syncing.
                    val message =
                        if (allowed) "会员奖励已到账" else "奖励已领取，会员权益同步中，请稍后刷新"
                    showOrNotify(flag, host, messageState, message)
                }
            }
        }
    }
}
