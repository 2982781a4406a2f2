/*
 * Runs one text-to-speech request at a time over a single engine and reports results to a
 * listener. createStream must succeed first, moving the manager from NEW to READY. createSession
 * then reserves the single activeSession slot, and releaseSession, stop and shutdown free it.
 * Shared fields are guarded by lock, while player, engine and listener calls happen outside it.
 * Player completion is routed through the single-thread executor into releaseSession.
 */
package speech

import java.util.concurrent.Executors

internal class SpeechManager(
    internal val configuration: XunfeiTtsConfiguration,
) : RecognitionEngine {
    /**
     * Each call builds a fresh engine over one shared HTTP connection source.
     */
    private val sessionFactory: () -> XunfeiTtsEngine = run {
        val connection = HttpClientSource(TtsRequestBuilder.httpClient)
        val factory: () -> XunfeiTtsEngine = { XunfeiTtsEngine(configuration, connection) }
        factory
    }
    private val connectionPool = PcmTrackFactory()
    private val clock: () -> Long = System::currentTimeMillis
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(2))
    private val shutdownTask = ExecutorShutdownTask(executor, 0)
    internal val lock = Any()
    override fun getId(): ManagerId = ManagerId.CLOUD
    /**
     * Voice ids looked up by createSession; when two speakers share an id, the later one wins.
     */
    private val voicesByKey: Map<String, SpeechSpeaker> = configuration.speakers.associateBy(SpeechSpeaker::id)

    internal var state: ManagerState = ManagerState.NEW
    internal var listener: ResultListener2? = null
    internal var transport: XunfeiTtsEngine? = null
    internal var activeSession: ActiveAttempt? = null
    private val callbacks = XunfeiTtsCallbacks(this)

    // Runs the task on the manager's executor; a rejected submission is ignored.
    internal fun post(task: () -> Unit) {
        runCatching { executor.execute { task() } }
    }

    override fun createSession(utterance: SpeechProviderUtterance): AcceptResult {
        if (utterance.text.isBlank() || !utterance.rate.isFinite() || utterance.rate <= 0f || utterance.voiceId !in voicesByKey) {
            return AcceptResult.REJECTED
        }
        // Any failure building the player rejects the request before the session slot is touched.
        val player = runCatching { PcmPlayer(connectionPool(16000)) }
            .getOrElse { return AcceptResult.REJECTED }
        val attempt = ActiveAttempt(utterance.attemptId, player)
        runCatching {
            player.setCompletionListener {
                post { releaseSession(attempt, completed = true) }
            }
        }.getOrElse {
            runCatching { player.stopTrack() }
            return AcceptResult.REJECTED
        }
        // Reserves the slot only when the manager is READY with an engine and no active session; a
        // second request while one is playing is rejected and its player stopped.
        val engine = synchronized(lock) {
            val current = transport
            if (state != ManagerState.READY || current == null || activeSession != null) {
                return@synchronized null
            }
            activeSession = attempt
            current
        } ?: run {
            runCatching { player.stopTrack() }
            return AcceptResult.REJECTED
        }
        // speak runs outside the lock, so the state is checked again afterwards: stop, shutdown or
        // a teardown may have cleared or replaced the session in the meantime.
        val submitted = runCatching {
            engine.speak(attempt.attemptId, utterance.text, requireNotNull(utterance.voiceId), utterance.rate).isSuccess
        }.getOrDefault(false)
        var availabilityListener: ResultListener2? = null
        var otherSession = false
        val accepted = synchronized(lock) {
            otherSession = activeSession != null && activeSession !== attempt
            // A failed submit frees the slot; if the configuration is also no longer valid at the
            // current time, the manager becomes UNAVAILABLE and the listener is told after the
            // lock is released.
            if (!submitted && activeSession === attempt) {
                activeSession = null
                if (!configuration.isValid(clock())) {
                    state = ManagerState.UNAVAILABLE
                    availabilityListener = listener
                }
            }
            submitted && state == ManagerState.READY && activeSession === attempt
        }
        availabilityListener?.let { activeListener ->
            activeListener.onResult(AuthorizationRefreshRequired(configuration.sha256()))
            activeListener.onResult(AvailabilityChanged(ImeInitState.UNAVAILABLE, emptyList()))
        }
        return if (accepted) {
            AcceptResult.ACCEPTED
        } else {
            // Example: speak succeeded but stop() cleared the slot meanwhile, so accepted and
            // otherSession are both false and the engine is cancelled; if another session already
            // holds the slot, cancel is skipped so that session keeps its request.
            if (submitted && !otherSession) {
                runCatching { engine.cancel() }
            }
            runCatching { player.stopTrack() }
            AcceptResult.REJECTED
        }
    }

    override fun createStream(listener: ResultListener2): AcceptResult {
        val initial = synchronized(lock) {
            // Only a NEW manager can start; every failure below leaves it UNAVAILABLE, and no code
            // here returns it to NEW.
            if (state != ManagerState.NEW) return AcceptResult.REJECTED
            if (!configuration.isValid(clock()) || voicesByKey.isEmpty()) {
                state = ManagerState.UNAVAILABLE
                return AcceptResult.REJECTED
            }
            val created = runCatching { sessionFactory() }.getOrElse {
                state = ManagerState.UNAVAILABLE
                return AcceptResult.REJECTED
            }
            state = ManagerState.INITIALIZING
            // initialize runs while the lock is held and the state is INITIALIZING; on failure the
            // engine is closed.
            if (created.initialize(callbacks).isFailure) {
                runCatching { created.close() }
                state = ManagerState.UNAVAILABLE
                return AcceptResult.REJECTED
            }
            transport = created
            this.listener = listener
            state = ManagerState.READY
            AvailabilityChanged(
                state = ImeInitState.READY,
                voices = configuration.speakers.map { SpeechProviderVoice(id = it.id, name = it.name) },
            )
        }
        // The READY notice with the speaker list is sent after the lock is released.
        listener.onResult(initial)
        return AcceptResult.ACCEPTED
    }

    internal fun releaseSession(attempt: ActiveAttempt, completed: Boolean) {
        val releaseState: Pair<XunfeiTtsEngine?, ResultListener2?> = synchronized(lock) {
            // The identity check lets each attempt be released at most once, and nothing happens
            // unless the manager is READY.
            if (state != ManagerState.READY || activeSession !== attempt) return
            activeSession = null
            transport to listener
        }
        val (engine, activeListener) = releaseState
        runCatching { attempt.player.stopTrack() }
        // Only an unfinished session cancels the engine; a completed session reports Completed,
        // anything else reports Error.
        if (!completed && engine != null) {
            runCatching { engine.cancel() }
        }
        activeListener?.onResult(if (completed) Completed(attempt.attemptId) else Error(attempt.attemptId))
    }

    override fun shutdown() {
        val shutdownState: Pair<XunfeiTtsEngine?, ActiveAttempt?> = synchronized(lock) {
            // Repeat calls return at once; the listener is cleared so no result is sent after
            // shutdown.
            if (state == ManagerState.CLOSED) return
            state = ManagerState.CLOSED
            listener = null
            val engine = transport to activeSession
            transport = null
            activeSession = null
            engine
        }
        val (engine, attempt) = shutdownState
        attempt?.let { runCatching { it.player.stopTrack() } }
        engine?.let {
            runCatching { it.cancel() }
            runCatching { it.close() }
        }
        // The executor is shut down last, after the player and engine are stopped.
        shutdownTask()
    }

    override fun stop() {
        val stopState: Pair<XunfeiTtsEngine?, ActiveAttempt?> = synchronized(lock) {
            // Unlike shutdown, stop keeps the state, engine and listener, so a new session can
            // start, and it sends no result for the dropped session.
            if (state == ManagerState.CLOSED) return
            val engine = transport to activeSession
            activeSession = null
            engine
        }
        val (engine, attempt) = stopState
        attempt?.let { runCatching { it.player.stopTrack() } }
        engine?.let { runCatching { it.cancel() } }
    }
}
