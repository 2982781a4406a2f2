/*
 * Ends one speech session by id when invoked, and acts only if that session is still the manager's
 * active one.
 */
package speech

// Without a loader only the matching session is released; with one the manager also becomes unavailable.
internal class SessionTeardownAction(
    private val owner: SpeechManager,
    private val skinPackageLoader: XunfeiTtsCallbacks?,
    private val sessionId: String,
) : () -> Unit {
    constructor(owner: SpeechManager, sessionId: String) : this(
        owner = owner,
        skinPackageLoader = null,
        sessionId = sessionId,
    )

    override fun invoke() {
        if (skinPackageLoader == null) {
            val attempt = synchronized(owner.lock) {
                owner.activeSession?.takeIf { it.attemptId == sessionId }
            }
            if (attempt != null) {
                owner.releaseSession(attempt = attempt, completed = false)
            }
            return
        }
        // With a loader, the session is cleared and the manager set to UNAVAILABLE inside one
        // lock, so a later releaseSession, which requires READY, does nothing for this session.
        val release = synchronized(owner.lock) {
            val current = owner.activeSession
            if (current == null || current.attemptId != sessionId) {
                return@invoke
            }
            owner.activeSession = null
            owner.state = ManagerState.UNAVAILABLE
            Triple(current, owner.transport, owner.listener)
        }
        val (attempt, engine, activeListener) = release
        runCatching { attempt.player.stopTrack() }
        if (engine != null) {
            runCatching { engine.cancel() }
        }
        // Listeners are told after the lock is released, in this order: an authorization refresh
        // carrying the configuration's sha256() value, an error for this session, then
        // unavailability with no voices.
        activeListener?.onResult(AuthorizationRefreshRequired(owner.configuration.sha256()))
        activeListener?.onResult(Error(sessionId))
        activeListener?.onResult(AvailabilityChanged(ImeInitState.UNAVAILABLE, emptyList()))
    }
}
