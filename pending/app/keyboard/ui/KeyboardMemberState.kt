package app.keyboard.ui

import app.dispatch.ImeMemberAgreementReturn

/**
 * Data class, so equality compares every field, including list contents.
 */
internal data class KeyboardMemberState(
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
