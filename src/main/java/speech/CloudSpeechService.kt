/*
 * Combines several cloud engines behind one RecognitionEngine and sends each session to the single
 * child that serves the requested voice. createStream opens every child once and moves the service
 * from NEW to ACTIVE. After that, createSession allows one pending attempt at a time, looked up in
 * routes. markUnavailable records a failed child and recomputes the merged availability, which
 * reaches the listener only when it changes. All shared fields change under lock, while calls into
 * children and the listener run after the lock is released.
 */
package speech

internal class CloudSpeechService(
    val services: ArrayList<RecognitionEngine>
) : RecognitionEngine {

    override fun getId(): ManagerId = ManagerId.CLOUD

    /**
     * Guards state, the child states, routes, listener, lastAvailability and pendingStart.
     */
    @JvmField val lock = Any()
    @JvmField var state: ServiceState = ServiceState.NEW
    /**
     * Readiness and voices for each child; every child in services has an entry from construction
     * on.
     */
    @JvmField val states = LinkedHashMap<RecognitionEngine, ChildState>()
    var routes: Map<String, RecognitionEngine> = emptyMap()
    var listener: ResultListener2? = null
    var lastAvailability: AvailabilityChanged? = null
    /**
     * The session being started, or accepted and still set; while it is set, createSession rejects
     * new sessions.
     */
    @JvmField var pendingStart: ActiveAttempt2? = null

    init {
        // At least one child is needed, and each child must report the same CLOUD id this service
        // reports.
        require(services.isNotEmpty()) { "Failed requirement." }
        services.forEach { require(it.id == ManagerId.CLOUD) { "Failed requirement." } }
        services.forEach { states[it] = ChildState(ImeInitState.INITIALIZING, emptyList()) }
    }

    override fun createStream(listener: ResultListener2): AcceptResult {
        synchronized(lock) {
            // Only the first call, made while NEW, proceeds; later calls and calls after shutdown
            // are rejected.
            if (state != ServiceState.NEW) {
                return AcceptResult.REJECTED
            }
            state = ServiceState.INITIALIZING
            this.listener = listener
        }
        var accepted = false
        services.forEach {
            // A child that throws counts as rejected, and each rejected child is marked
            // unavailable.
            val result = runCatching { it.createStream(AttemptEventListener(this, it)) }.getOrDefault(AcceptResult.REJECTED)
            if (result != AcceptResult.REJECTED) {
                accepted = true
            } else {
                markUnavailable(it)
            }
        }
        synchronized(lock) {
            // A shutdown that ran while the children were being opened leaves the service CLOSED.
            if (state != ServiceState.CLOSED) {
                state = ServiceState.ACTIVE
            }
        }
        return if (accepted) AcceptResult.ACCEPTED else AcceptResult.REJECTED
    }

    override fun createSession(utterance: SpeechProviderUtterance): AcceptResult {
        val voiceId = utterance.voiceId ?: return AcceptResult.REJECTED
        val provider: RecognitionEngine
        val attempt: ActiveAttempt2
        synchronized(lock) {
            if (state != ServiceState.ACTIVE || pendingStart != null) {
                return AcceptResult.REJECTED
            }
            // Only voice ids offered by exactly one ready child have a route.
            provider = routes[voiceId] ?: return AcceptResult.REJECTED
            attempt = ActiveAttempt2(provider, utterance.attemptId)
            // Set before the child is called, so a concurrent stop or shutdown can mark this
            // attempt cancelled.
            pendingStart = attempt
        }
        val result = try {
            provider.createSession(utterance)
        } catch (e: Throwable) {
            // When the start throws, the child is stopped, shut down and marked unavailable. A
            // failure of the stop is attached to the rethrown error as suppressed.
            synchronized(lock) {
                attempt.starting = false
                attempt.cancelled = true
                if (pendingStart == attempt) {
                    pendingStart = null
                }
            }
            runCatching { attempt.provider.stop() }.exceptionOrNull()?.let { stopError ->
                e.addSuppressed(stopError)
            }
            runCatching { attempt.provider.shutdown() }
            markUnavailable(attempt.provider)
            throw e
        }
        val compensate: Boolean
        synchronized(lock) {
            attempt.starting = false
            if (result == AcceptResult.REJECTED && !attempt.cancelled && pendingStart == attempt) {
                pendingStart = null
            }
            compensate = attempt.cancelled
        }
        if (!compensate) {
            return result
        }
        // A stop or shutdown cancelled the attempt while it was starting. The child may have
        // started anyway, so it is stopped here and the slot is cleared.
        val stopResult = runCatching { provider.stop() }
        synchronized(lock) {
            if (pendingStart == attempt) {
                pendingStart = null
            }
        }
        val stopError = stopResult.exceptionOrNull()
        if (stopError != null) {
            runCatching { provider.shutdown() }
            markUnavailable(provider)
            throw IllegalStateException("Cloud speech late-start compensation failed", stopError)
        }
        return AcceptResult.REJECTED
    }

    override fun stop() {
        val attempt: ActiveAttempt2?
        synchronized(lock) {
            attempt = pendingStart
            attempt?.cancelled = true
        }
        attempt?.provider?.stop()
        synchronized(lock) {
            // While the attempt is still starting, createSession clears the slot after its
            // compensation, so the slot is left set here.
            if (pendingStart == attempt && attempt?.starting != true) {
                pendingStart = null
            }
        }
    }

    override fun shutdown() {
        val attempt: ActiveAttempt2?
        synchronized(lock) {
            if (state == ServiceState.CLOSED) {
                return
            }
            state = ServiceState.CLOSED
            listener = null
            routes = emptyMap()
            attempt = pendingStart
            attempt?.cancelled = true
            pendingStart = null
        }
        attempt?.let { active ->
            runCatching { active.provider.stop() }
        }
        // Each child's failure is ignored, so every child is asked to shut down.
        services.forEach {
            runCatching { it.shutdown() }
        }
    }

    fun markUnavailable(provider: RecognitionEngine) {
        val event: AvailabilityChanged?
        synchronized(lock) {
            // Ignored after shutdown and for engines that are not children.
            if (state == ServiceState.CLOSED || !states.containsKey(provider)) {
                return
            }
            states[provider] = ChildState(ImeInitState.UNAVAILABLE, emptyList())
            event = computeAvailability()
        }
        event?.let { dispatch(it) }
    }

    fun dispatch(event: SpeechEvent) {
        val target: ResultListener2?
        synchronized(lock) {
            target = if (state == ServiceState.CLOSED) null else listener
        }
        target?.onResult(event)
    }

    /**
     * Called by markUnavailable with lock held. Example: ready child A offers v1 and v2, and ready
     * child B offers v2. The result is routes {v1 to A} and voices [v1], because a voice offered
     * by two children is dropped.
     */
    fun computeAvailability(): AvailabilityChanged? {
        val voiceProviders = LinkedHashMap<String, MutableList<Pair<RecognitionEngine, SpeechProviderVoice>>>()
        for (engine in services) {
            val provider = states.getValue(engine)
            if (provider.state != ImeInitState.READY) {
                continue
            }
            for (voice in provider.voices) {
                if (voice.id.isBlank() || voice.name.isBlank()) {
                    continue
                }
                voiceProviders.getOrPut(voice.id) { ArrayList() }.add(engine to voice)
            }
        }
        val routeMap = LinkedHashMap<String, RecognitionEngine>()
        for ((id, providers) in voiceProviders) {
            if (providers.size == 1) {
                routeMap[id] = providers.single().first
            }
        }
        routes = routeMap
        val mergedVoices = voiceProviders.values
            .filter { it.size == 1 }
            .map { it.single().second }
        // One ready child keeps the service READY even when the other children are unavailable.
        val hasReady = states.values.any { it.state == ImeInitState.READY }
        val hasInitializing = states.values.any { it.state !in unavailableStates }
        val mappedState = when {
            hasReady -> ImeInitState.READY
            hasInitializing -> ImeInitState.INITIALIZING
            else -> ImeInitState.UNAVAILABLE
        }
        val event = AvailabilityChanged(mappedState, mergedVoices)
        // An event equal to the last one gives null, so unchanged availability is not dispatched
        // again.
        if (event == lastAvailability) {
            return null
        }
        lastAvailability = event
        return event
    }

    companion object {
        /**
         * Child states that count as neither ready nor still starting.
         */
        @JvmField
        val unavailableStates: Set<ImeInitState> = setOf(
            ImeInitState.UNAVAILABLE,
            ImeInitState.CLOSED,
        )

        // Attempt id carried by a terminal event
        @JvmStatic
        fun extractKey(event: SpeechEvent): String = when (event) {
            is Completed -> event.attemptId
            is Error -> event.attemptId
            is Stopped -> event.attemptId
            is Started -> event.attemptId
            is AvailabilityChanged -> throw IllegalStateException("Availability event is not terminal")
            is AuthorizationRefreshRequired -> throw IllegalStateException("Authorization refresh event is not terminal")
        }
    }
}
