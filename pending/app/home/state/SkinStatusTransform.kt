/*
 * Helpers that merge several state values into one. Three of them only pack their arguments into a
 * Triple. combineMemberPlans rebuilds the member UI state around the selected plan, and
 * combineSkinImages gathers image URLs from several sources. No state is shared between them.
 */
package app.home.state

import app.config2.AboutConfig
import app.config2.CustomerServiceConfig
import app.config2.MemberPageConfig
import app.config2.MemberPurchaseConfig
import app.config2.PaymentChannel
import app.config2.RemoteMemberContent
import app.member.MemberUiState
import app.payment.findSignedPayment
import app.remote.LoadedState
import app.remote.MemberState
import app.settings.backup.UserSettings
import speech.SpeechManagerSnapshot
import app.ui3.EventMarker

internal fun combineLists(first: List<Any?>, second: Map<Any?, Any?>, third: String):
    Triple<List<Any?>, Map<Any?, Any?>, String> = Triple(first, second, third)

/**
 * Only the plan whose id equals selectedPlanId is marked selected. The page config goes into
 * videoState.
 */
internal fun combineMemberPlans(
    member: MemberUiState,
    state: MemberPageConfig,
    config: MemberPurchaseConfig?,
): MemberUiState {
    val activePlan = member.plans.firstOrNull { it.id == member.selectedPlanId }
    // An explicit selectedPaymentCode wins. Otherwise the seven-day code is used only when the
    // active plan is a seven-day activity, and no matching plan gives null.
    val scheduledCode = member.selectedPaymentCode
        ?: member.sevenDayPaymentCode.takeIf { activePlan?.isSevenDayActivity() == true }
    return member.copy(
        plans = member.plans.map { it.copy(selected = it.id == member.selectedPlanId) },
        videoState = state,
        config = config,
        selectedPaymentCode = scheduledCode,
        autoRenewable = activePlan?.let { plan ->
            findSignedPayment(
                plan = plan,
                contract = PaymentChannel.WeChat in member.enabledChannels,
                alipay = PaymentChannel.Alipay in member.enabledChannels,
            )
        },
    )
}

internal fun combineCustomerService(
    service: CustomerServiceConfig?,
    page: MemberPageConfig?,
    about: AboutConfig?,
): Triple<CustomerServiceConfig?, MemberPageConfig?, AboutConfig?> = Triple(service, page, about)

internal fun combineAuthState(
    settings: UserSettings,
    speechSnapshot: SpeechManagerSnapshot,
    event: EventMarker,
): Triple<UserSettings, SpeechManagerSnapshot, EventMarker> =
    Triple(settings, speechSnapshot, event)

internal fun combineSkinImages(
    base: List<String>,
    states: MemberState,
    purchaseConfig: MemberPurchaseConfig,
) = run {
    // Remote materials and entries count only in the loaded state. Base URLs come first, and blank
    // URLs from any source are dropped.
    val content = (states as? LoadedState)?.data as RemoteMemberContent?
    g3.s.R(
        (
            base +
            content?.materials.orEmpty().map { it.imageUrl } +
            content?.entries.orEmpty().map { it.imageUrl } +
            purchaseConfig.materials.map { it.imageUrl }
            ).filterNot { it.isBlank() }
    )
}
