/*
 * Holds one snapshot of the keyboard member panel: the plans and benefits to show, loading and
 * error status, which payment channels are enabled, and any pending agreement return.
 */
package app.keyboard.ui

import app.config2.MemberPlan
import app.config2.MemberPurchaseBenefit
import app.dispatch.ImeMemberAgreementReturn

/** The member panel's plans and benefits are the member page's own. */
typealias ImeMemberPlanUi = MemberPlan
typealias ImeMemberBenefitUi = MemberPurchaseBenefit

data class KeyboardMemberState(
    val plans: List<ImeMemberPlanUi>,
    val benefits: List<ImeMemberBenefitUi>,
    val loading: Boolean,
    val error: String?,
    val weeklyActivityEnabled: Boolean,
    val ownerKey: String,
    val wechatPayEnabled: Boolean,
    val alipayEnabled: Boolean,
    val agreementReturn: ImeMemberAgreementReturn?,
)
