/*
 * Describes one unfinished payment and uses payOption to decide which identifier to send and which
 * sign category applies. It also checks whether the record belongs to a given uid.
 */
package app.ui3

import pay.CallbackState

/** 待支付记录。 */
internal data class PendingPayment(
    val ownerUid: String,
    val orderNo: String,
    val externalAgreementNo: String,
    val payOption: String,
    val paymentType: String,
    val createdAt: Long,
    val terminalCallbackState: CallbackState?,
    val membershipBeforeSigning: PaidVipSnapshot?,
) {
    /** 按支付方式判断外部协议号或订单号是否已填写。 */
    val hasAgreementNo: Boolean
        get() = if (payOption == "WECHAT_ENTRUST_APP_SIGN") externalAgreementNo.isNotBlank() else orderNo.isNotBlank()

    fun toSigningRequest(): PaymentIdentity {
        // When orderNo is blank and payOption is WECHAT_ENTRUST_APP_SIGN, the request carries an
        // empty order number plus externalAgreementNo. In every other case it carries orderNo and
        // an empty agreement number.
        val safeOrderNo = if (orderNo.isNotBlank()) orderNo else if (payOption == "WECHAT_ENTRUST_APP_SIGN") "" else orderNo
        val safeAgreementNo = if (orderNo.isBlank() && payOption == "WECHAT_ENTRUST_APP_SIGN") externalAgreementNo else ""
        return PaymentIdentity(ownerUid, safeOrderNo, safeAgreementNo)
    }

    /** 是否属于签约类支付方式。 */
    val isSignPayment: Boolean
        get() = payOption == "WECHAT_ENTRUST_APP_SIGN" ||
            payOption == "ALIPAY_PAGE_SIGN" ||
            payOption == "ALIPAY_AI_SUBSCRIPTION"

    /** 是否属于签约流程。 */
    val isSignFlow: Boolean
        get() = isSignPayment ||
            payOption == "ALIPAY_APP_SIGN" ||
            payOption == "WECHAT_ENTRUST_PAY_SIGN"

    /** 判断记录是否属于当前账号。 */
    fun isOwnedBy(currentUid: String?): Boolean = ownerUid.isNotBlank() && ownerUid == currentUid
}
