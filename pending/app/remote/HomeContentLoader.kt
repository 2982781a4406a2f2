package app.remote

import app.network.NetworkClient

class HomeContentLoader(
    private val repository: AuthRepository,
) {
    suspend fun load(): PaymentConfirmationSnapshot {
        // getOrThrow rethrows a session failure, so no request is sent without a session.
        repository.ensureSessionSafely().getOrThrow()
        val service = NetworkClient.client.create(ApiService::class.java)
        val subscriptionStatus = NetworkClient.safeApiCall { service.getAgreementStatus() }.unwrapData()
        val subscriptions = NetworkClient.safeApiCall { service.getAgreementHistory() }.unwrapData()
        val orders = NetworkClient.safeApiCall { service.getOrders() }.unwrapData()
        // Subscriptions count as canceled only with a terminal status, and orders as refunded only
        // with a success status.
        val finalStatuses = RefundStatusMapper.terminalStatuses
        val successStatuses = RefundStatusMapper.successStatuses
        // Blank numbers are dropped. linkedSetOf removes duplicates and keeps server order.
        return PaymentConfirmationSnapshot(
            subscriptionStatus = subscriptionStatus.subscribed,
            canceledSubscriptionNos = subscriptions
                .mapNotNull { subscription ->
                    subscription.externalAgreementNo.takeIf { it.isNotBlank() && subscription.status in finalStatuses }
                }
                .toCollection(linkedSetOf()),
            refundedOrderNos = orders
                .mapNotNull { order ->
                    order.orderNo.takeIf { it.isNotBlank() && order.status in successStatuses }
                }
                .toCollection(linkedSetOf()),
        )
    }
}
