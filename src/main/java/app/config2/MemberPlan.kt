/*
 * Holds a single membership plan offer as plain data (pricing, duration, renewal and payment
 * fields) and derives isSevenDayActivity from those fields.
 */
package app.config2

import app.util.isAmountOne

data class MemberPlan(
    val id: String,
    val title: String,
    val price: String,
    val description: String,
    val selected: Boolean,
    val badgeText: String,
    val autoRenewSupported: Boolean,
    val originalPrice: String,
    val discountText: String,
    val marketingText: String,
    val paymentChannels: List<PaymentChannel>,
    val packageCode: String,
    val paymentOptions: List<MemberPaymentOption>,
    val renewPrice: String,
    val durationValue: Int?,
    val durationUnit: String?,
    val renewDurationValue: Int?,
    val renewDurationUnit: String?,
    val packageScene: app.config2.PackageScene,
    val preferredPaymentChannel: app.config2.PaymentChannel?,
    val showOnSplash: Boolean,
    val boundPackageCode: String?,
) {
    /**
     * True only for an ACTIVITY plan with a non-blank packageCode and auto-renew support, whose
     * price and renewPrice both pass isAmountOne, and whose first and renewal terms are both
     * exactly 7 "DAY". A null duration value or unit fails the check.
     */
    val isSevenDayActivity: Boolean
        get() = packageScene == app.config2.PackageScene.ACTIVITY &&
            !packageCode.isBlank() &&
            autoRenewSupported &&
            price.isAmountOne() &&
            renewPrice.isAmountOne() &&
            durationValue == 7 &&
            durationUnit == "DAY" &&
            renewDurationValue == 7 &&
            renewDurationUnit == "DAY"
}
