/*
 * Decides whether to offer the free-membership rewarded ad, and shows it when it can. It is a
 * suspend function object built from Compose state holders and repositories, which it reads in
 * place. Each suspending call (guest login, activity load, config load) is followed by a fresh
 * check of the ad and privacy gates, because those values can change while the call is suspended.
 * On success it hands the ad to RewardedAdManager with RewardGrantedCallback and
 * RewardFailedCallback. Failure paths clear isCheckingReward and report a message through
 * showOrNotify.
 */
package app.ui3

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.ads.AdPlacement
import app.ads.RewardedAdManager
import app.ui2.ToastState
import app.remote.AuthRepository
import app.remote.AuthSuccess
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import kotlinx.coroutines.CoroutineScope
import reward.FreeMembershipActivity
import reward.MembershipManager
import reward.RewardCategory

class FreeVipRewardCheck(
    private val canRewardByPolicy: Boolean,
    private val vipRewardVacancyKey: String?,
    private val vipState: VipState,
    private val emitIdentity: String,
    private val authRepository: AuthRepository,
    private val userSettingsRepository: SettingsRepository,
    private val adsViewModel: MembershipManager,
    private val context: Context,
    private val rewardedAdManager: RewardedAdManager,
    private val isCheckingReward: MutableState<Boolean>,
    private val canCheckAds: MutableState<Boolean>,
    private val currentUserSettings: State<UserSettings>,
    private val isExpanded: MutableState<Boolean>,
    private val showMessage: Boolean,
    private val messageController: ToastState,
    private val currentChecklist: MutableState<Any?>,
    private val activityState: State<FreeMembershipActivity?>,
    private val scope: CoroutineScope,
    private val grantState: MutableState<Any?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val settingsFlow = userSettingsRepository.stateHolder
        // Entry gate: checking must be requested, ads allowed, privacy agreed, policy permitting,
        // a vacancy key present, the user not VIP, and isVipScene returning null. If any of these
        // fails, it returns without touching isCheckingReward.
        if (!isCheckingReward.value || !canCheckAds.value || !currentUserSettings.value.isPrivacyAgreed() ||
            !canRewardByPolicy || vipRewardVacancyKey == null || vipState.isVip ||
            isVipScene(emitIdentity, vipRewardVacancyKey, isExpanded.value) != null
        ) {
            return
        }
        // Guest login suspends. Only an AuthSuccess result continues; any other result clears the
        // flag and shows a message.
        if (authRepository.loginAsGuest() !is AuthSuccess) {
            isCheckingReward.value = false
            showOrNotify(showMessage, messageController, currentChecklist, "登录状态初始化失败，请稍后重试")
            return
        }
        // This re-check reads the repository's stateHolder rather than the currentUserSettings
        // snapshot. The policy and key checks are not repeated because they are constructor
        // values.
        if (!canCheckAds.value || !settingsFlow.value.isPrivacyAgreed() || vipState.isVip ||
            isVipScene(emitIdentity, vipRewardVacancyKey, isExpanded.value) != null
        ) {
            return
        }
        // Cached values are used first. loadInBackground runs only when the activity or the reward
        // config is not yet present.
        val activity: FreeMembershipActivity? = activityState.value
            ?: loadInBackground(LoadFreeMembershipActivity(adsViewModel, null))
        val config = adsViewModel.rewardConfig.value
            ?: loadInBackground(LoadRewardConfig(adsViewModel, null))

        if (!canCheckAds.value || !settingsFlow.value.isPrivacyAgreed()) {
            return
        }
        // Only an enabled activity with positive rewardDays and the FREE_MEMBERSHIP category
        // reaches the ad. Every other case falls through to the unavailable message at the end.
        if (activity != null && activity.enabled) {
            val rewardDays = activity.rewardDays
            if (rewardDays > 0 && activity.category == RewardCategory.FREE_MEMBERSHIP) {
                val grantToken = config?.grantToken
                // A null or blank grant token is treated as a failed activity load and reported as
                // such.
                if (grantToken != null && !grantToken.isBlank()) {
                    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
                    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // A rewarded ad needs a validated internet connection.
                    if (capabilities == null ||
                        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    ) {
                        isCheckingReward.value = false
                        showOrNotify(showMessage, messageController, currentChecklist, "当前离线，联网后才能观看奖励广告")
                        return
                    }
                    // This is the last gate before the ad is shown. If it fails, the method
                    // returns without changing isCheckingReward.
                    if (canCheckAds.value && settingsFlow.value.isPrivacyAgreed()) {
                        val grantKey = buildGrantKey(rewardDays, config?.grantToken ?: "")
                        rewardedAdManager.showRewardedAd(
                            AdPlacement.REWARD_FREE_VIP,
                            grantKey,
                            RewardGrantedCallback(
                                scope,
                                grantState,
                                userSettingsRepository,
                                authRepository,
                                canCheckAds,
                                adsViewModel,
                                showMessage,
                                messageController,
                                currentChecklist,
                            ),
                            RewardFailedCallback(showMessage, messageController, currentChecklist),
                        )
                        // The flag is cleared once showRewardedAd returns. Granting the reward is
                        // left to RewardGrantedCallback.
                        isCheckingReward.value = false
                    }
                    return
                }
                isCheckingReward.value = false
                showOrNotify(showMessage, messageController, currentChecklist, "免费会员活动加载失败，请稍后重试")
                return
            }
        }
        isCheckingReward.value = false
        // Uses the activity's own unavailableMessage when it is present and not blank. Otherwise
        // it uses the built-in default text.
        val message = activity?.unavailableMessage?.takeUnless { it.isBlank() } ?: "免费会员活动暂不可用"
        showOrNotify(showMessage, messageController, currentChecklist, message)
    }
}
