/*
 * Sends an SMS request for the trimmed phone number through the repository's lazily created guest
 * service.
 */
package app.remote

import app.network.ApiResponse
import kotlinx.serialization.json.JsonObject

suspend fun submit(authRepository: AuthRepository, phone: String): ApiResponse<JsonObject> {
    val apiService = authRepository.guestLazy.value
    val smsSendRequestDto = SmsSendRequestDto(phone = phone.trim())
    return apiService.sendSms(smsSendRequestDto)
}
