/*
 * Holds the member screen's immutable UI state and helpers that return updated copies. Derived
 * flags read other fields of the same state, so a copy with new plans or a new selection changes
 * them at once.
 */
package app.member

import app.config2.MemberPageConfig
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.MemberPurchaseConfig
import app.config2.MemberVideoMaterial
import app.config2.RemoteMemberContent
import app.config2.PaymentChannel
import app.config2.PaymentLaunchInstruction
import app.config2.WeeklyPurchaseConfirmation

/**
 * Defaults describe a loading screen with no plans and no selection, Alipay as the channel and
 * every channel enabled.
 */
data class MemberUiState(val plans: List<MemberPlan> = emptyList(), val pageConfig: MemberPageConfig = MemberPageConfig(), val purchaseConfig: MemberPurchaseConfig = MemberPurchaseConfig(), val videoMaterials: List<MemberVideoMaterial> = emptyList(), val selectedPlanId: String = "", val paymentChannel: PaymentChannel = PaymentChannel.Alipay, val agreementChecked: Boolean = false, val message: String? = null, val loading: Boolean = true, val error: String? = null, val paymentLaunch: PaymentLaunchInstruction? = null, val purchaseConfirmation: MemberPurchaseConfirmation = MemberPurchaseConfirmation(), val paymentSubmitting: Boolean = false, val purchaseOwnerKey: String = "", val selectionKey: String = "", val weeklyActivityOption: MemberPaymentOption? = null, val weeklyActivityConfirmation: WeeklyPurchaseConfirmation? = null, val weeklyActivityAgreementPrompt: WeeklyPurchaseConfirmation? = null, val refreshError: String? = null, val enabledPaymentChannels: List<PaymentChannel> = PaymentChannel.entries, val startupPresentationId: Long? = null) {
    /**
     * True only when the selected plan exists and is a seven-day activity. With a startup
     * presentation it also needs a confirmation, a submit or launch in progress, or exactly one
     * plan. For example, presentation 5 with two plans and none of these gives false.
     */
    val isPurchasable: Boolean get() = plans.firstOrNull { plan : MemberPlan -> plan.id == this.selectedPlanId }?.isSevenDayActivity == true && (!this.hasStartupPresentation || this.weeklyActivityConfirmation != null || this.paymentSubmitting || this.paymentLaunch != null || this.plans.size == 1)

    /**
     * A startup presentation is active exactly when its id is set.
     */
    val hasStartupPresentation: Boolean get() = this.startupPresentationId != null
}

/**
 * The loaded member page merged in: its plans and videos, loading until a page or an error is
 * there, and the page's selected plan (else the first) while none is chosen.
 */
fun MemberUiState.withRemoteContent(content: Any?, error: String?): MemberUiState {
    val page = content as? RemoteMemberContent
    // Without page content the current plans are kept, and elements of other types are dropped.
    val loadedPlans = page?.plans?.filterIsInstance<MemberPlan>() ?: plans
    // Keeps the chosen id if it is still present. Otherwise it takes the page's flagged plan, then
    // the first plan, else an empty id. For example, id b with loaded a and c (selected) gives c.
    val selected = selectedPlanId.takeIf { id -> loadedPlans.any { it.id == id } }
        ?: (loadedPlans.firstOrNull { it.selected } ?: loadedPlans.firstOrNull())?.id.orEmpty()
    // Loading ends once either a page or an error arrives. Error is always replaced, so passing
    // null clears it.
    return copy(
        plans = loadedPlans,
        videoMaterials = page?.videoMaterials?.filterIsInstance<MemberVideoMaterial>() ?: videoMaterials,
        loading = page == null && error == null,
        error = error,
        selectedPlanId = selected,
    )
}

/**
 * Sets plan and channel together without checking that the plan is in plans or supports the
 * channel.
 */
fun MemberUiState.withSelectedPlan(plan: MemberPlan, channel: PaymentChannel): MemberUiState =
    copy(selectedPlanId = plan.id, paymentChannel = channel)

/** A new weekly-activity confirmation (or none) replaces the shown one and unchecks the agreement. */
fun MemberUiState.withConfirmation(confirmation: WeeklyPurchaseConfirmation?): MemberUiState =
    copy(weeklyActivityConfirmation = confirmation, agreementChecked = false)

/** The signed activity payment on this channel, if the state holds one. */
fun MemberUiState.findPaymentRecord(channel: PaymentChannel): MemberPaymentOption? =
    weeklyActivityOption?.takeIf { PaymentChannel.fromPayOption(it.payOption) == channel }
