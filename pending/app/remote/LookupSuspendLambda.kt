package app.remote

import app.network.ApiClient
import app.repository.fetchPaymentResult

/**
 * Builds a fresh ApiService on each call from createSingleAttempt2 instead of requireClient.
 */
private suspend fun lookupPayment(request: PaySubmitRequestDto, first: String, second: String) =
    fetchPaymentResult(request, first, second, ApiClient.createSingleAttempt2().create(ApiService::class.java))
