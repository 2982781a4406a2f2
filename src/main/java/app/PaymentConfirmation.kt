package app

import android.content.Intent
import app.settings.backup.UserSettings
import app.ui3.ImeIntentHelper
import app.ui3.PendingPayment
import pay.CallbackState

/** A payment result reported for one payment id; a null state means the result is not known yet. */
data class PaymentOutcome(val paymentId: String, val state: CallbackState?)

/** What confirmPendingPayment does with the running confirmation job. */
enum class ConfirmationAction { Start, Replace, Ignore }

/** The checkout page an activity launch opens: the payment SDK's own page, or the wallet app. */
enum class CheckoutTarget { PRIVATE_SDK_PAGE, WALLET }

/** The outcome's state when it reports on this payment, else null. */
internal fun matchingState(payment: PendingPayment, outcome: PaymentOutcome?): CallbackState? =
    outcome?.takeIf { it.paymentId == payment.toSigningRequest().paymentId }?.state

/** Payments are confirmed only once setup is done and there is a payment to confirm. */
internal fun allowsPaymentConfirmation(settings: UserSettings, hasPayment: Boolean): Boolean =
    hasPayment && settings.isSetupComplete()

internal fun sanitizeLaunchIntent(intent: Intent, className: String): Intent =
    ImeIntentHelper.clearExtrasForClass(intent, className)
