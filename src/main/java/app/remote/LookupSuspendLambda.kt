package app.remote

import app.network.ValmetiaNetwork
import app.tutorial.fetchPaymentResult

/**
 * Builds a fresh ApiService on each call from createSingleAttempt instead of requireClient.
 */
internal suspend fun submitMemberPayOrder(request: PaySubmitRequestDto, first: String, second: String) =
    fetchPaymentResult(request, first, second, ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java))
