/*
 * Maps payment identifiers to the two membership channels, either by exact constant name or by the
 * prefix of a pay option or pay type.
 */
package app.config2

/** 会员支付渠道；声明顺序即开关顺序（见 isPaymentChannelEnabled）。 */
enum class PaymentChannel(val displayName: String) {
    Alipay("支付宝"),
    WeChat("微信");

    companion object {
        fun fromName(name: String): PaymentChannel? = entries.firstOrNull { it.name == name }

        /** pay/submit 的支付方式（ALIPAY_APP、WECHAT_ENTRUST_APP_SIGN ……）所属的渠道。 */
        fun fromPayOption(payOption: String): PaymentChannel? = when {
            // The prefix test is case-sensitive, so lower-case input gives null.
            payOption.startsWith("ALIPAY") -> Alipay
            payOption.startsWith("WECHAT") -> WeChat
            else -> null
        }

        fun fromPayType(payType: String): PaymentChannel? = fromPayOption(payType)
    }
}
