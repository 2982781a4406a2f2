/*
 * Immutable record of a pending member purchase: dialog step, chosen plan and payment channel, and
 * which agreement was accepted and when.
 */
package app.member

import app.config2.PaymentChannel

data class MemberPurchaseConfirmation(
    val step: DialogType = DialogType.None,
    val planId: String = "",
    val paymentChannel: PaymentChannel = PaymentChannel.Alipay,
    val renewalAgreementRequired: Boolean = true,
    val agreementTitle: String = "",
    val agreementUrl: String = "",
    val agreementVersion: String = "",
    val agreementAgreedAtMillis: Long = 0L,
)
