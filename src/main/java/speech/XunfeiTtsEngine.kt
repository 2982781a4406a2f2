/*
 * Runs at most one Xunfei TTS call at a time. initialize must succeed once before speak can run.
 * speak validates its input, reserves activeCall under lock, then builds and connects the session
 * outside the lock. cancel and close take the call out of the slot under lock and cancel it after
 * releasing the lock. close is permanent.
 */
package speech

/** One resident Xunfei TTS session manager. State changes are serialized by [lock]. */
internal class XunfeiTtsEngine(
    private val configuration: XunfeiTtsConfiguration,
    private val client: ServiceMarker,
) : AutoCloseable {
    private val clock: () -> Long = System::currentTimeMillis
    internal val lock = Any()
    private var initialized = false
    private var closed = false
    internal var activeCall: SpeechTask<XunfeiTtsSession>? = null
    internal var listener: XunfeiTtsCallbacks? = null

    /**
     * Failures come back as a failed Result rather than being thrown. A second initialize, or one
     * after close, fails.
     */
    fun initialize(listener: XunfeiTtsCallbacks): Result<Unit> = runCatching {
        synchronized(lock) {
            check(!closed) { "Xunfei TTS engine is closed" }
            check(!initialized) { "Xunfei TTS engine has already initialized" }
            check(configuration.isValid(clock())) { "Xunfei TTS authorization is unavailable" }
            this.listener = listener
            initialized = true
        }
    }

    fun speak(utteranceId: String, text: String, voiceName: String, speed: Float): Result<Unit> = runCatching {
        val ttsLength = text.encodeToByteArray().size
        // The length counts UTF-8 bytes and must be 1 to 7,999; exactly 8,000 bytes is rejected.
        check(ttsLength in 1..<XUNFEI_MAXIMUM_TEXT_BYTES) { "Xunfei TTS text exceeds the WebAPI byte limit" }
        check(configuration.isValid(clock())) { "Xunfei TTS authorization has expired" }
        check(configuration.speakers.any { it.id == voiceName }) { "Xunfei TTS voice is unavailable" }
        check(speed.isFinite() && speed > 0f) { "Xunfei TTS rate is invalid" }
        val payload = TtsRequestBuilder.buildTtsPayload(configuration.appId, text, voiceName, speed)
        // The slot is reserved before connecting so that a second speak fails at once; a fresh
        // SpeechTask starts with done false.
        val call = synchronized(lock) {
            check(initialized && !closed) { "Xunfei TTS engine is unavailable" }
            check(activeCall == null) { "Xunfei TTS engine is already running" }
            SpeechTask<XunfeiTtsSession>().also { activeCall = it }
        }
        val callback = PendingApiTts(this, utteranceId, call)
        try {
            val session = XunfeiTtsSession(
                factory = (client as HttpClientSource).client,
                url = configuration.websocketUrl,
                payload = payload
            )
            // attach fails if cancel or close cancelled the call after it was reserved, and in
            // that case attach cancels the new session itself.
            if (!call.attach(session)) throw IllegalStateException("Xunfei TTS start was cancelled")
            session.connect(callback)
        } catch (problem: Exception) {
            // Free the slot so that a later call can start.
            synchronized(lock) {
                // The slot is cleared only if it still holds this call, so a newer call is not
                // removed.
                if (activeCall === call) activeCall = null
            }
            call.cancel()
            throw problem
        }
    }

    fun cancel() {
        val call = synchronized(lock) {
            val current = activeCall
            activeCall = null
            current
        }
        // The call is cancelled after the lock is released, so the session's cancel never runs
        // while the lock is held.
        call?.cancel()
    }

    override fun close() {
        val call = synchronized(lock) {
            // Repeated close calls return early; the first clears the listener and prevents
            // further initialize or speak.
            if (closed) return
            closed = true
            listener = null
            initialized = false
            val current = activeCall
            activeCall = null
            current
        }
        call?.cancel()
    }

    private companion object {
        private const val XUNFEI_MAXIMUM_TEXT_BYTES = 8_000
    }
}
