/*
 * Sends a refund request carrying only the order number through ApiService.
 */
package app.remote

import app.network.AppNetwork

suspend fun refundOrder(orderNo: String): Result<Unit> =
    AppNetwork.requireClient().getService<ApiService>()
        .refundPay(PayRefundRequestDto(orderNo = orderNo))
