/*
 * Routes a payment submission to the ApiService endpoint matching the method string, passing the
 * request and bearer token through unchanged.
 */
package app.remote

import app.network.ApiResponse

/**
 * Matching is exact and case-sensitive. Any unlisted method string throws IllegalStateException
 * through error() before any request is sent.
 */
internal suspend fun paymentSign(
    apiService: ApiService,
    paySubmitRequestDto: PaySubmitRequestDto,
    paymentMethod: String,
    paySubmitBearerToken: String,
): ApiResponse<PaySubmitResponseDto> =
    when (paymentMethod) {
        "WECHAT_APP" -> apiService.submitWechatApp(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_APP" -> apiService.submitAlipayApp(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_APP_SIGN" -> apiService.submitAlipayAppSign(paySubmitRequestDto, paySubmitBearerToken)
        "WECHAT_ENTRUST_APP_SIGN" -> apiService.submitWechatEntrustAppSign(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_PAGE_SIGN" -> apiService.submitAlipayPageSign(paySubmitRequestDto, paySubmitBearerToken)
        "WECHAT_ENTRUST_PAY_SIGN" -> apiService.submitWechatEntrustPaySign(paySubmitRequestDto, paySubmitBearerToken)
        "ALIPAY_AI_SUBSCRIPTION" -> apiService.submitAlipayAiSubscription(paySubmitRequestDto, paySubmitBearerToken)
        else -> error("不支持的支付方式")
    }
