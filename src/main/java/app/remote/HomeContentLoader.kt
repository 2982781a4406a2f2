/*
 * Builds a payment-confirmation snapshot once a session is ensured. Three retried requests fetch
 * subscription status, subscription details and order details. Agreement and order numbers are
 * kept only for qualifying statuses, in first-seen order and without duplicates.
 */
package app.remote

import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import app.network.ValmetiaNetwork

class HomeContentLoader(
    private val repository: AuthRepository,
) {
    internal suspend operator fun invoke(expected: String): PaymentConfirmationSnapshot {
        // unwrapResult rethrows a session failure, so no request is sent without a session.
        repository.ensureSessionSafely().unwrapResult()
        // One client serves all three requests, which run one after another.
        val service = ValmetiaNetwork.requireClient().create(ApiService::class.java)
        val subscriptionStatus = ValmetiaNetwork.executeWithRetry { service.fetchSubscriptionStatus() }.requireData<SubscriptionStatusResponseDto>()
        val subscriptions = ValmetiaNetwork.executeWithRetry { service.fetchSubscriptionDetails() }.requireData<List<SubscriptionDetailResponseDto>>()
        val orders = ValmetiaNetwork.executeWithRetry { service.fetchOrderDetails() }.requireData<List<PayOrderDetailResponseDto>>()
        // Subscriptions count only once signed (the terminal status), and orders only once paid
        // (the success status).
        val finalStatuses = RefundStatusMapper.terminalStatuses
        val successStatuses = RefundStatusMapper.successStatuses
        // Subscribed comes straight from the status response. Blank numbers are dropped and the
        // linked set removes repeats. For example, agreement numbers "A" (terminal), "A"
        // (terminal), "" (terminal) and "B" (non-terminal) yield {"A"}.
        return PaymentConfirmationSnapshot(
            subscribed = subscriptionStatus.subscribed,
            agreementNos = subscriptions
                .mapNotNull { subscription ->
                    subscription.externalAgreementNo.takeIf { it.isNotBlank() && subscription.status in finalStatuses }
                }
                .toCollection(linkedSetOf()),
            orderNos = orders
                .mapNotNull { order ->
                    order.orderNo.takeIf { it.isNotBlank() && order.status in successStatuses }
                }
                .toCollection(linkedSetOf()),
        )
    }
}
