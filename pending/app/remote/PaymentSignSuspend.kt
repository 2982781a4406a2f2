package app.remote

import app.network.ApiResponse

/**
 * Exact, case-sensitive match on paymentMethod picks the endpoint. Every branch sends the same
 * request and token. Any other value throws IllegalStateException before any request.
 */
suspend fun paymentSign(
    apiService: ApiService,
    paySubmitRequestDto: PaySubmitRequestDto,
    paymentMethod: String,
    paySubmitBearerToken: String,
): ApiResponse<PaySubmitBootstrapDto> =
    when (paymentMethod) {
        "WECHAT_APP" -> apiService.payWechatApp(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_APP" -> apiService.payAlipayApp(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_APP_SIGN" -> apiService.signAlipayApp(paySubmitRequestDto, paySubmitBearerToken)
        "WECHAT_ENTRUST_APP_SIGN" -> apiService.signWechatEntrustApp(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_PAGE_SIGN" -> apiService.signAlipayPage(paySubmitRequestDto, paySubmitBearerToken)
        "WECHAT_ENTRUST_PAY_SIGN" -> apiService.signWechatEntrustPay(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_AI_SUBSCRIPTION" -> apiService.subscribeAlipayAi(paySubmitRequestDto, paySubmitBearerToken)
        else -> error("不支持的支付方式")
    }
