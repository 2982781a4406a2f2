package feature.mine.ui

data class LoginUiState(
    val phone: String = "",
    val code: String = "",
    val agreed: Boolean = false,
    val smsSending: Boolean = false,
    val loginSubmitting: Boolean = false,
    val smsCooldownDeadlineMillis: Long = 0L,
    val cooldownSeconds: Int = 0,
    val loginSuccessEventId: Long? = null,
    val oneClickFallbackEventId: Long? = null,
    val oneClickRequestActive: Boolean = false,
    val oneClickConfigurationGeneration: Long? = null,
    val authenticationCommitted: Boolean = false
) {
    /**
     * SMS sending needs a valid phone, no send or login in flight, and zero cooldown; agreement is
     * not checked.
     */
    val canSendSms: Boolean
        get() = PhoneValidator.phoneRegex.matches(phone) && !smsSending && !loginSubmitting && cooldownSeconds == 0

    /** Login needs a valid phone and a code of at least 4 digits, with no login in flight. */
    fun canLogin(): Boolean = PhoneValidator.phoneRegex.matches(phone) && code.length >= 4 && !loginSubmitting
}
