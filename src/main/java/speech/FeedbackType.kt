package speech

/** Where a speech request comes from; a request may interrupt one of equal or lower urgency. */
enum class FeedbackType(val urgency: Int) {
    IME_FEEDBACK(0),
    POINT_READING(1),
    MANUAL_READING(2),
}
