/*
 * Builds a weekly purchase confirmation from a plan, a payment option and agreement data, and
 * exposes the serializer used to encode or decode it.
 */
package app.config2

import kotlinx.serialization.KSerializer
import java.util.UUID

object PurchaseConfirmationFactory {
    fun createPurchaseConfirmation(
        ownerKey: String,
        plan: MemberPlan,
        option: MemberPaymentOption,
        agreementVersion: String,
        serviceAgreementVersion: String,
        agreedAtMillis: Long,
    ): WeeklyPurchaseConfirmation {
        // A fresh random UUID is drawn on each call, so two calls with identical arguments still
        // yield different requestId values.
        return WeeklyPurchaseConfirmation(
            requestId = UUID.randomUUID().toString(),
            ownerKey = ownerKey,
            planId = plan.id,
            planFingerprint = PlanFingerprint.fingerprint(plan),
            payOption = option.payOption,
            productCode = option.productCode,
            agreementVersion = agreementVersion,
            serviceAgreementVersion = serviceAgreementVersion,
            agreedAtMillis = agreedAtMillis,
        )
    }

    fun serializer(): KSerializer<WeeklyPurchaseConfirmation> = WeeklyActivityPurchaseConfirmationSerializer
}
