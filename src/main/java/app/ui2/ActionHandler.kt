package app.ui2

import androidx.navigation.NavHostController
import app.ads.AdEvent
import app.ads.AdEvent3
import app.ads.AdStage
import app.ads.PendingRewardStore
import app.ads.compactId
import app.config2.MineMenu
import app.ui3.OpenWebAction
import app.ui3.PrivacyLinkAction
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A handler built from the values its caller captures; [kind] picks the body and how the four
 * values are read. Kind 11 is the mine page's menu (HomeSettingsScreen): it gets the member
 * purchase opener, the nav controller, the update check and the web opener, and opens the
 * tapped menu's page. Kind 17 is the reward launcher's reward listener (VideoPlayerLambda's tag 2
 * installs it as AdController.dispatchState): it gets the launcher's reward flow, its second flow,
 * its running flag and the pending reward store, and for the reward of an ordered reward ad stores
 * that order's reward as verified and hands the reward on to the claim waiting on the flow.
 */
class ActionHandler(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(param: Any?) {
        when (kind) {
            11 -> {
                val openMemberPurchase = first as () -> Unit
                val navController = second as NavHostController
                val checkForUpdate = third as () -> Unit
                val openWeb = fourth as OpenWebAction
                // The mine sub-pages go by their page id; the settings entries open their settings
                // page; "member" is the member route, which opens the purchase over the page.
                when (val id = (param as MineMenu).id) {
                    "customer", "subscription", "report", "about", "login", "message" -> navController.navigate("page/$id")
                    "voice_reading" -> navController.navigate("settings/voiceReading")
                    "voice_settings" -> navController.navigate("settings/voice")
                    "keyboard_feedback" -> navController.navigate("settings/keyboardFeedback")
                    "handwriting" -> navController.navigate("settings/handwriting")
                    "candidate_text_size" -> navController.navigate("settings/candidateTextSize")
                    "gender" -> navController.navigate("settings/gender")
                    "privacy" -> PrivacyLinkAction(openWeb, 0).invoke()
                    "update" -> checkForUpdate()
                    "member" -> openMemberPurchase()
                }
            }
            17 -> {
                val reward = param as AdEvent
                // Only a reward the SDK reported as valid is stored as verified and handed to the claim.
                if (reward.name != AdEvent3.REWARD_CALLBACK || reward.common.errorMessage != null) return
                val store = fourth as PendingRewardStore
                store.loadAll().singleOrNull { it.stage == AdStage.ORDER_READY && it.orderNo == reward.common.rewardOrderId }?.let {
                    store.add(it.copy(stage = AdStage.VERIFIED_PENDING_CLAIM, eventId = "ad_" + compactId(UUID.randomUUID().toString()).take(32),
                        rewardedAt = Instant.now().toString(), updatedAtEpochMillis = System.currentTimeMillis()))
                }
                (first as MutableStateFlow<AdEvent?>).value = reward
            }
        }
    }
}
