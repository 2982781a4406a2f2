/*
 * Builds the payment management view for a subscription status. It first makes sure an auth
 * session exists. It then fetches subscription details and then order details through the retrying
 * network client. Each DTO is mapped into the config model, with null sign times and refund rules
 * turned into empty strings. Both lists then go to combinePaymentManagement, which drops
 * incomplete or non-pending subscriptions, blank orders and duplicate orders.
 */
package app.remote

import app.config2.PaymentManagement
import app.config2.SubscriptionStatus
import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import app.network.ValmetiaNetwork

class LoadStatusCombiner(private val repository: AuthRepository) {
    suspend operator fun invoke(message: String, status: SubscriptionStatus): PaymentManagement {
        // Runs before either fetch, and the unwrapped value itself is discarded.
        repository.ensureSessionSafely().unwrapResult()
        val service = ValmetiaNetwork.requireClient().create(ApiService::class.java)
        // The two requests run one after the other, each wrapped in executeWithRetry, and
        // requireData pulls the typed list out of the response.
        val subscriptions = ValmetiaNetwork.executeWithRetry { service.fetchSubscriptionDetails() }.requireData<List<SubscriptionDetailResponseDto>>()
        val orders = ValmetiaNetwork.executeWithRetry { service.fetchOrderDetails() }.requireData<List<PayOrderDetailResponseDto>>()
        return combinePaymentManagement(
            status = status,
            subscriptions = subscriptions.map { dto ->
                app.config2.SubscriptionDetail(
                    externalAgreementNo = dto.externalAgreementNo,
                    packageCode = dto.packageCode,
                    status = dto.status,
                    signTime = dto.signTime.orEmpty()
                )
            },
            orders = orders.map { dto ->
                app.config2.PayOrderDetail(
                    orderNo = dto.orderNo,
                    planName = dto.planName,
                    displayName = dto.displayName,
                    payMethod = dto.payMethod,
                    // Only the first 'T' separator becomes a space
                    tradeTime = dto.tradeTime.trim().replaceFirst('T', ' '),
                    amount = dto.amount,
                    refundRule = dto.refundRule.orEmpty(),
                    status = dto.status
                )
            }
        )
    }
}

/**
 * Keeps subscriptions whose package code and agreement number are both non-blank and whose status
 * is in RefundStatusMapper.pendingStatuses. Keeps orders with a non-blank number, and the first
 * order wins for each number. For example, orders A, blank, A give a list holding only the first
 * A.
 */
internal fun combinePaymentManagement(
    status: SubscriptionStatus,
    subscriptions: List<app.config2.SubscriptionDetail>,
    orders: List<app.config2.PayOrderDetail>
): PaymentManagement {
    return PaymentManagement(
        status = status,
        subscriptions = subscriptions.filter { !it.packageCode.isBlank() && !it.externalAgreementNo.isBlank() }
            .filter { it.status in RefundStatusMapper.pendingStatuses },
        orders = orders.filter { !it.orderNo.isBlank() }.distinctBy { it.orderNo }
    )
}
