package app.speech

/** The recognition session has ended normally; diagnosticId may be null. */
data class SessionEndEvent(val diagnosticId: String?) : MembershipQuery
