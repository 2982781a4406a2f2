/*
 * Serializable member purchase settings; every field has a default, so a partial or empty JSON
 * object still decodes.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class MemberPurchaseConfig(
    val title: String = "",
    val benefits: List<String> = emptyList(),
    val renewalTip: String = "",
    val button: MemberPurchaseButton = MemberPurchaseButton(),
    val countdown: MemberPurchaseCountdown = MemberPurchaseCountdown(),
    val agreement: MemberPurchaseAgreement = MemberPurchaseAgreement(),
)
