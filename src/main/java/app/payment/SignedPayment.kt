package app.payment

import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PaymentChannel

/**
 * The contract-signing (auto-renew, "..._SIGN") payment of a seven-day activity plan on a channel
 * whose switch is on: contract for WeChat, alipay for Alipay. Null when there is none.
 */
fun findSignedPayment(plan: MemberPlan, contract: Boolean, alipay: Boolean): MemberPaymentOption? =
    plan.takeIf { it.isSevenDayActivity }?.paymentOptions?.firstOrNull { option ->
        option.payOption.endsWith("SIGN") && when (PaymentChannel.fromPayOption(option.payOption)) {
            PaymentChannel.WeChat -> contract
            PaymentChannel.Alipay -> alipay
            null -> false
        }
    }
