package app.member

import app.config2.MemberPageConfig
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.MemberPurchaseConfig
import app.config2.PaymentChannel
import app.config2.PaymentLaunchInstruction
import app.config2.WeeklyPurchaseConfirmation

/**
 * loading starts true until the first refresh sets it.
 */
data class MemberUiState(val plans: List<MemberPlan> = emptyList(), val pageConfig: MemberPageConfig = MemberPageConfig(), val purchaseConfig: MemberPurchaseConfig = MemberPurchaseConfig(), val videoMaterials: List<VideoPrepareJob> = emptyList(), val selectedPlanId: String = "", val paymentChannel: PaymentChannel = PaymentChannel.Alipay, val agreementChecked: Boolean = false, val message: String? = null, val loading: Boolean = true, val error: String? = null, val paymentLaunch: PaymentLaunchInstruction? = null, val purchaseConfirmation: MemberPurchaseConfirmation = MemberPurchaseConfirmation(), val paymentSubmitting: Boolean = false, val purchaseOwnerKey: String = "", val selectionKey: String = "", val weeklyActivityOption: MemberPaymentOption? = null, val weeklyActivityConfirmation: WeeklyPurchaseConfirmation? = null, val weeklyActivityAgreementPrompt: WeeklyPurchaseConfirmation? = null, val refreshError: String? = null, val enabledPaymentChannels: List<PaymentChannel> = PaymentChannel.entries, val startupPresentationId: Long? = null) {
    /**
     * Only a selected seven-day activity plan is purchasable. During a startup presentation it
     * also needs a confirmation, a submission or launch in progress, or a single offered plan.
     */
    val isPurchasable: Boolean get() = plans.firstOrNull { plan : MemberPlan -> plan.id == this.selectedPlanId }?.isSevenDayActivity == true && (!this.hasStartupPresentation || this.weeklyActivityConfirmation != null || this.paymentSubmitting || this.paymentLaunch != null || this.plans.size == 1)

    val hasStartupPresentation: Boolean get() = this.startupPresentationId != null
}
