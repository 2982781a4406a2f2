/*
 * Coroutine body that brings the member view model's chosen plan and payment channel in line with
 * a WeChat checkout selection, then clears the held selection. It acts only when the owner key is
 * non-blank, matches the state's owner uid, and the plan id is still in the plan list. In every
 * other case the state is returned unchanged.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import app.config2.PaymentChannel
import app.ime.util.ImeMath
import app.util.ConfigUtils
import com.valmetia.newime.feature.member.MemberViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class MemberPlanUpdater(
        private val model: MemberViewModel,
        private val plan: WeChatCheckoutSelection,
        private val state: MutableState<WeChatCheckoutSelection?>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ownerKey = plan.ownerKey
        val planId = plan.planId
        // update may run this lambda again if another writer changes the state at the same time,
        // so the lambda only computes and makes no other changes.
        model.uiState.update { current ->
            if (!ownerKey.isNullOrBlank() && current.ownerUid == ownerKey) {
                val currentPlan = current.plans.firstOrNull { it.id == planId }
                if (currentPlan == null) {
                    current
                } else {
                    val filteredPlatforms =
                            ConfigUtils.filterEnabledPlatforms(
                                    plan = currentPlan,
                                    enabledChannels = current.enabledPlatforms
                            )
                    // For example, platforms [Alipay] with WeChat selected give Alipay; an empty
                    // list keeps the selected channel.
                    val selectedChannel = current.selectedChannel
                    // WeChat is preferred whenever the plan offers it
                    val adjustedChannel =
                            if (PaymentChannel.WeChat in filteredPlatforms) PaymentChannel.WeChat
                            else if (selectedChannel in filteredPlatforms) selectedChannel
                            else filteredPlatforms.firstOrNull() ?: selectedChannel
                    // Returning current when plan and channel already match leaves the state
                    // equal, so collectors get no new value.
                    if (current.selectedPlanId == currentPlan.id &&
                                    selectedChannel == adjustedChannel
                    ) {
                        current
                    } else {
                        ImeMath.copyWithChannel(
                                current = current,
                                plan = currentPlan,
                                channel = adjustedChannel
                        )
                    }
                }
            } else {
                current
            }
        }
        // The selection is cleared whether or not the state changed.
        state.value = null
    }
}
