package app.speech

/** Receives the events of a recognition session. */
fun interface FeedbackMode {
    fun onResult(event: MembershipQuery)
}
