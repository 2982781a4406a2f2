/*
 * Plain value of subscription state; sets drop duplicate agreement and order numbers.
 */
package app.remote

internal data class PaymentConfirmationSnapshot(
    val subscribed: Boolean,
    val agreementNos: Set<String>,
    val orderNos: Set<String>,
)
