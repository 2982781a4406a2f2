/*
 * Trims both credentials and sends them as an SMS login request through the service held by
 * guestLazy.
 */
package app.remote

suspend fun AuthRepository.submitSms(username: String, password: String): Result<SmsLoginResponseDto> {
    val service = guestLazy.value
    return service.smsLogin(
        SmsLoginRequestDto(
            username = username.trim(),
            password = password.trim(),
        ),
    )
}
