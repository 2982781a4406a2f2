package app.speech

/** Failure reported for a task, with an optional diagnostic id. */
internal data class TaskFailedEvent(
    val code: String,
    val diagnosticId: String?,
) {
    /**
     * A null diagnosticId prints as "null".
     */
    override fun toString(): String = "TaskFailed(code=$code, diagnosticId=$diagnosticId)"
}
