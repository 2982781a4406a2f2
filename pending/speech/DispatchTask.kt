package speech

class DispatchTask(
    val owner: SpeechSessionManager,
    val attempt: SpeechAttempt,
    val kind: Int,
) : () -> Unit {
    /**
     * Kind 1 completes unconditionally. Kind 0 schedules kind 1, and any kind other than 0, 1 or 2
     * schedules kind 2.
     */
    override fun invoke() {
        when (kind) {
            // Schedule the completion of this attempt
            0 -> owner.dispatcher.schedule(DispatchTask(owner, attempt, 1))
            1 -> owner.completeAttempt(attempt.id)
            // Complete only while this attempt is still the active, unfinished one
            2 -> {
                val active = owner.activeAttempt
                if (active != null && active.id == attempt.id && !active.finished) {
                    owner.completeAttempt(active.id)
                }
            }
            else -> owner.dispatcher.schedule(DispatchTask(owner, attempt, 2))
        }
    }
}
