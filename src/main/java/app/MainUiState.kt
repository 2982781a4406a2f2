package app

import app.ui3.DismissMode

/** What MainActivity keeps about the paywall and a payment visit across resumes and recreation. */
data class MainUiState(
    val paywallOpen: Long = 0L,
    val paymentVisit: Boolean = false,
    val nextResume: ResumeAction = ResumeAction.CONTINUE,
    val nativeReturnId: String? = null,
    val dismissMode: DismissMode = DismissMode.CLOSE,
    val departingWeChatId: String? = null,
) {
    /** True when the payment is the one this visit returned from or left for. */
    fun tracksPayment(paymentId: String): Boolean =
        paymentId == nativeReturnId || paymentId == departingWeChatId

    /** A return from checkout records its id and dismiss mode; every resume consumes nextResume. */
    fun afterResume(returned: Boolean, nativeReturnId: String?, dismissMode: DismissMode, departingId: String?): MainUiState =
        if (returned) {
            copy(paymentVisit = true, nextResume = ResumeAction.CONTINUE, nativeReturnId = nativeReturnId,
                dismissMode = dismissMode, departingWeChatId = departingId)
        } else {
            copy(nextResume = ResumeAction.CONTINUE)
        }
}

/** What the next onResume means: the same visit, a new open of the app, or a return from another activity. */
enum class ResumeAction { CONTINUE, NEW_OPEN, ACTIVITY_RETURN }
