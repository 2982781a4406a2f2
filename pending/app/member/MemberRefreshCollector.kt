/*
 * Rebuilds the member screen's UI state each time it is invoked with the latest config, refresh
 * error and startup preview info. It reads the repository's current state and user uid, then
 * builds a key from the user, the payment and activity flags and the plan list. Inside one atomic
 * update of the view model's state flow, it resets the plan and channel selection only when that
 * key or the startup presentation id changed. Loading, error, videos and owner fields are
 * refreshed on every call.
 */
package app.member

import app.config2.NordeVexAppConfig
import app.config2.MemberPlan
import app.config2.PackageScene
import app.config2.PaymentChannel
import app.config2.RemoteMemberContent
import app.remote.ErrorResult2
import app.remote.LoadedState
import app.remote.LoadingState
import com.valmetia.newime.feature.member.MemberViewModel
import kotlinx.coroutines.flow.update

/**
 * Takes five arguments, but the body never reads memberState or refreshTrigger.
 */
internal class MemberRefreshCollector(private val viewModel: MemberViewModel) : suspend (Any?, NordeVexAppConfig, Any?, String?, Pair<Long?, Boolean>) -> Unit {
    override suspend fun invoke(memberState: Any?, config: NordeVexAppConfig, refreshTrigger: Any?, refreshError: String?, previewInfo: Pair<Long?, Boolean>) {
        // A non-null presentationId switches candidate filtering to splash plans and also counts
        // as a selection change. The Boolean only affects the loading flag.
        val (presentationId, presentationAlipayEnabled) = previewInfo
        val state = viewModel.memberRepository.state.value
        // Content exists only in a loaded state. Loading or error states give null content and so
        // an empty plan list.
        val content = (state as? LoadedState<*>)?.content as RemoteMemberContent?
        val plans = content?.plans ?: emptyList()
        val ownerKey = viewModel.memberRepository.currentUserUid()
        // The selection is reset whenever the user, the enabled features or the plan list change
        val selectionKey = ownerKey + ":" + config.weeklyActivityEnabled + ":" + config.featureFlags.alipayEnabled + ":" + config.featureFlags.wechatPayEnabled + ":" + plans
        viewModel._uiState.update { uiState : MemberUiState ->
            val selectionChanged = uiState.selectionKey != selectionKey || uiState.startupPresentationId != presentationId
            var nextUiState = uiState
            if (selectionChanged) {
                val selectableCandidates = when {
                    // With a presentation, only splash plans qualify. These are normal-scene
                    // plans, or, when the weekly activity is on, plans that have a signed payment
                    // on an enabled channel.
                    presentationId != null -> plans.filter { plan : MemberPlan -> plan.showOnSplash && (plan.packageScene == PackageScene.NORMAL || config.weeklyActivityEnabled && plan.findSignedPayment(config.featureFlags.wechatPayEnabled, config.featureFlags.alipayEnabled) != null) }
                    else -> plans.selectable(config.weeklyActivityEnabled, config.featureFlags.wechatPayEnabled, config.featureFlags.alipayEnabled)
                }
                // Kept in enum order, so the first enabled channel the plan offers becomes the
                // fallback.
                val enabledPaymentChannels = PaymentChannel.entries.filter { channel : PaymentChannel -> config.featureFlags.enabled(channel) }
                val firstPlan = selectableCandidates.firstOrNull()
                // These are the first candidate's channels that are enabled; the list is empty
                // when there is no candidate.
                val planChannels = firstPlan?.let { plan : MemberPlan -> plan.filterEnabledPlatforms(enabledPaymentChannels) }.orEmpty()
                // The previous channel survives only if the new first plan supports it. Otherwise
                // the plan's first enabled channel is used, and with none the old channel stays.
                // Agreement, confirmations and prompts are cleared so consent does not carry over
                // to a new selection.
                nextUiState = nextUiState.copy(
                    plans = selectableCandidates,
                    selectedPlanId = firstPlan?.id.orEmpty(),
                    paymentChannel = nextUiState.paymentChannel.takeIf { previousChannel : PaymentChannel -> previousChannel in planChannels } ?: planChannels.firstOrNull() ?: nextUiState.paymentChannel,
                    agreementChecked = false,
                    purchaseConfirmation = MemberPurchaseConfirmation(),
                    selectionKey = selectionKey,
                    weeklyActivityConfirmation = null,
                    weeklyActivityAgreementPrompt = null,
                    enabledPaymentChannels = enabledPaymentChannels,
                    startupPresentationId = presentationId
                )
            }
            // Loading stays true during a startup presentation with no candidates unless the
            // preview Boolean is set. For example, presentationId 7, no splash plans and flag
            // false keep loading true even after the repository has loaded. Error is the
            // repository's message only in an error state.
            nextUiState.copy(
                videoMaterials = content?.videoMaterials ?: emptyList(),
                loading = state is LoadingState
                    || nextUiState.hasStartupPresentation && nextUiState.plans.isEmpty() && !presentationAlipayEnabled,
                error = ((state as? ErrorResult2)?.message),
                purchaseOwnerKey = ownerKey,
                refreshError = refreshError
            )
        }
    }
}
