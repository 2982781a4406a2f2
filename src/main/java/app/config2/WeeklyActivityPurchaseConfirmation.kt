/*
 * Serializable record of an agreement to buy a seven-day activity plan, binding a request to an
 * owner, the plan's exact contents, a payment option and two agreement versions.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyActivityPurchaseConfirmation(
    val requestId: String,
    val ownerKey: String,
    val planId: String,
    val planFingerprint: String,
    val payOption: String,
    val productCode: String,
    val agreementVersion: String,
    val serviceAgreementVersion: String,
    val agreedAtMillis: Long,
) {
    /**
     * True only when every stored field matches the current context. The fingerprint is
     * recomputed, so any plan change other than selected fails. Blank request ids, owner keys or
     * versions also fail, and the agreement time must be positive and no later than nowMillis.
     */
    fun matches(
        ownerKey: String,
        plan: MemberPlan,
        paymentOption: MemberPaymentOption,
        agreementVersion: String,
        serviceAgreementVersion: String,
        nowMillis: Long,
    ): Boolean =
        requestId.isNotBlank() &&
            ownerKey.isNotBlank() &&
            this.ownerKey == ownerKey &&
            plan.isSevenDayActivity &&
            planId == plan.id &&
            planFingerprint == PlanFingerprint.fingerprint(plan) &&
            payOption == paymentOption.payOption &&
            productCode == paymentOption.productCode &&
            agreementVersion.isNotBlank() &&
            this.agreementVersion == agreementVersion &&
            serviceAgreementVersion.isNotBlank() &&
            this.serviceAgreementVersion == serviceAgreementVersion &&
            agreedAtMillis > 0L &&
            nowMillis >= agreedAtMillis

    companion object {
        /**
         * Returns a copy with only the agreement time replaced.
         */
        fun withAgreedAtMillis(
            confirmation: WeeklyActivityPurchaseConfirmation,
            agreedAtMillis: Long,
        ): WeeklyActivityPurchaseConfirmation =
            confirmation.copy(agreedAtMillis = agreedAtMillis)
    }
}
