package speech

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Speaks one request at a time through the system engine (platform TextToSpeech) or the cloud
 * engine. Every change of state runs on [dispatcher], in order; engine events are posted there
 * too. A new request interrupts a running or queued one of equal or lower urgency and waits behind
 * a more urgent one.
 */
internal class SpeechSessionManager(systemProvider: RecognitionEngine?, cloudProvider: RecognitionEngine?) {
    @JvmField val dispatcher = SerialExecutor(0)
    @JvmField val systemEngine = ProviderSlot(ManagerId.SYSTEM, systemProvider)
    @JvmField var cloudEngine = ProviderSlot(ManagerId.CLOUD, cloudProvider)
    @JvmField val taskQueue = java.util.ArrayDeque<SpeechRequest2>()
    @JvmField var currentSession: SpeechAttempt? = null
    @JvmField var currentRequest: SpeechRequest2? = null
    @JvmField var closed = false
    @JvmField var active = false
    @JvmField var refreshCount = 0L
    @JvmField var refreshMessage: String? = null
    /** A cloud engine waiting to be put in place, and whether the reset waits for the cloud attempt to end. */
    @JvmField var pendingEngine: RecognitionEngine? = null
    @JvmField var pendingReset = false
    private var attemptCounter = 0L
    private val timeouts = Handler(Looper.getMainLooper())
    private val mutableState = MutableStateFlow(snapshot())
    val state: StateFlow<SpeechManagerSnapshot> = mutableState

    private fun slot(id: ManagerId?): ProviderSlot? = when (id) {
        ManagerId.SYSTEM -> systemEngine
        ManagerId.CLOUD -> cloudEngine
        null -> null
    }

    /** Starts both engines once; their availability arrives later as events. */
    fun start() = dispatcher.post(ServiceActions(this, 3))

    fun startEngine(slot: ProviderSlot) {
        val provider = slot.provider ?: return
        val generation = ++slot.generation
        slot.state = ImeInitState.INITIALIZING
        val listener = ResultListener2 { event -> dispatcher.post { onEvent(slot, provider, generation, event) } }
        if (runCatching { provider.createStream(listener) }.getOrNull() != AcceptResult.ACCEPTED) {
            resetEngine(slot)
            return
        }
        // An engine that is still starting after the timeout is given up, so requests don't wait on it forever.
        val timeout = Runnable { DelayedTask(this, slot, generation, 1).invoke() }
        timeouts.postDelayed(timeout, START_TIMEOUT_MILLIS)
        slot.resource = AutoCloseable { timeouts.removeCallbacks(timeout) }
    }

    private fun onEvent(slot: ProviderSlot, provider: RecognitionEngine, generation: Long, event: SpeechEvent) {
        // Events of a replaced engine or an earlier start are dropped.
        if (closed || slot(slot.type) !== slot || slot.provider !== provider || slot.generation != generation) return
        when (event) {
            is AvailabilityChanged -> {
                slot.state = event.state
                slot.voices = event.voices
                slot.ready = event.state == ImeInitState.READY
                if (!slot.ready && currentSession?.providerId == slot.type) {
                    finishCurrent(false)
                }
            }
            is Completed -> onEngineCompletion(slot, event.attemptId, true)
            is Error -> onEngineCompletion(slot, event.attemptId, false)
            is Stopped -> onEngineCompletion(slot, event.attemptId, false)
            // A refused grant asks the app for a new one (the snapshot's refresh sequence and fingerprint).
            is AuthorizationRefreshRequired -> if (slot.type == ManagerId.CLOUD) {
                refreshCount += 1L
                refreshMessage = event.authorizationFingerprint
            }
            else -> Unit
        }
        processQueue()
    }

    fun onEngineCompletion(slot: ProviderSlot, attemptId: String, completed: Boolean) {
        val current = currentSession ?: return
        if (current.providerId != slot.type || current.attemptId != attemptId) return
        finishCurrent(completed)
    }

    private fun finishCurrent(completed: Boolean) {
        val request = currentRequest
        currentSession?.closed = true
        currentSession = null
        currentRequest = null
        request?.complete(completed)
    }

    /** Takes a request; runs on the dispatcher and answers at once. */
    fun submit(request: SpeechRequest): BridgeMessage {
        if (closed || request.text.isBlank()) return BridgeMessage.REJECTED_INVALID
        val sinks = listOfNotNull(request.preferredSink, request.fallbackSink)
            .filter { slot(it)?.provider != null && slot(it)?.state != ImeInitState.UNAVAILABLE }
        if (sinks.isEmpty()) return BridgeMessage.REJECTED_INVALID
        val now = System.currentTimeMillis()
        val queued = SpeechRequest2(now, now, request, sinks)
        // Waiting requests that this one outranks are dropped.
        val dropped = taskQueue.filter { it.config.urgency <= request.urgency }
        taskQueue.removeAll(dropped)
        dropped.forEach { it.complete(false) }
        val current = currentRequest
        if (current != null && current.config.urgency <= request.urgency) {
            stopCurrent()
        }
        taskQueue.addLast(queued)
        processQueue()
        publishState()
        return if (currentRequest === queued) BridgeMessage.ACCEPTED else BridgeMessage.QUEUED
    }

    private fun stopCurrent() {
        abortCurrent()?.let(::finishSlot)
    }

    /** Detaches the current attempt, its request settled with false; returns the slot it ran on. */
    fun abortCurrent(): ProviderSlot? = slot(currentSession?.providerId).also { finishCurrent(false) }

    /** Detaches the current attempt if [source] asked for it. */
    fun cancelForSource(source: FeedbackType): ProviderSlot? =
        if (currentSession?.request?.source == source) abortCurrent() else null

    /** Stops what the slot's engine is speaking. */
    fun finishSlot(slot: ProviderSlot) {
        runCatching { slot.provider?.stop() }
    }

    fun processQueue() {
        while (!closed && currentSession == null) {
            val next = taskQueue.firstOrNull() ?: break
            @Suppress("UNCHECKED_CAST")
            val sinks = next.options as List<ManagerId>
            // A request waits while one of its engines is still starting.
            if (next.pending >= sinks.size) {
                taskQueue.removeFirst()
                next.complete(false)
                continue
            }
            val target = slot(sinks[next.pending])!!
            if (target.state == ImeInitState.INITIALIZING) break
            if (!target.ready) {
                next.pending++
                continue
            }
            val attemptId = "speech-${++attemptCounter}"
            val config = next.config
            // Profile voices carry the sink as prefix ("system:default"); engines know the bare id.
            val utterance = SpeechProviderUtterance(attemptId, config.text, config.rate, config.voiceId.substringAfter(':'))
            if (runCatching { target.provider.createSession(utterance) }.getOrNull() == AcceptResult.ACCEPTED) {
                taskQueue.removeFirst()
                val now = System.currentTimeMillis()
                currentSession = SpeechAttempt(now, 0L, now, config, next.pending, target.type, attemptId)
                currentRequest = next
                next.started = true
            } else {
                next.pending++
            }
        }
        publishState()
    }

    /** Drops queued and running requests from [source]; with a token, only that one. */
    fun cancel(source: FeedbackType, token: Long?) {
        val matches = { r: SpeechRequest -> r.source == source && (token == null || r.cancellationToken == token) }
        val dropped = taskQueue.filter { matches(it.config) }
        taskQueue.removeAll(dropped)
        dropped.forEach { it.complete(false) }
        val current = currentRequest
        if (current != null && matches(current.config)) stopCurrent()
        processQueue()
    }

    /** Puts a new cloud engine in place of the old one, which is shut down; null leaves only the system engine. */
    fun reconcile(cloudProvider: RecognitionEngine?) {
        if (cloudEngine.provider === cloudProvider) return
        setEngine(cloudProvider)
        processQueue()
    }

    /** Puts [cloudProvider] in the cloud slot, stopping the cloud attempt and shutting the old engine down. */
    fun setEngine(cloudProvider: RecognitionEngine?) {
        val old = cloudEngine
        if (currentSession?.providerId == ManagerId.CLOUD) stopCurrent()
        closeSession(old)
        shutdownEngine(old)
        cloudEngine = ProviderSlot(ManagerId.CLOUD, cloudProvider)
        if (active) startEngine(cloudEngine)
    }

    fun close() = dispatcher.post(ServiceActions(this, 0))

    fun publishState() {
        mutableState.value = snapshot()
    }

    private fun snapshot(): SpeechManagerSnapshot {
        val speakable = listOf(systemEngine, cloudEngine).any { it.provider != null && it.state != ImeInitState.UNAVAILABLE && it.state != ImeInitState.CLOSED }
        @Suppress("UNCHECKED_CAST")
        return SpeechManagerSnapshot(
            state = when {
                currentSession != null -> SpeechState.SPEAKING
                speakable -> SpeechState.IDLE
                else -> SpeechState.UNAVAILABLE
            },
            systemState = systemEngine.state,
            cloudState = cloudEngine.state,
            voices = (systemEngine.voices as List<SpeechProviderVoice>) + (cloudEngine.voices as List<SpeechProviderVoice>),
            cloudFallback = null,
            cloudAuthorizationRefreshSequence = refreshCount,
            cloudAuthorizationRefreshFingerprint = refreshMessage,
        )
    }

    companion object {
        const val START_TIMEOUT_MILLIS = 5_000L

        @JvmStatic
        fun resetEngine(slot: ProviderSlot) {
            slot.state = ImeInitState.UNAVAILABLE
            slot.ready = false
            slot.voices = emptyList<SpeechProviderVoice>()
        }

        /** Gives up the slot's start timeout. */
        @JvmStatic
        fun closeSession(slot: ProviderSlot) {
            runCatching { slot.resource?.close() }
            slot.resource = null
        }

        @JvmStatic
        fun shutdownEngine(slot: ProviderSlot) {
            runCatching { slot.provider?.shutdown() }
        }
    }
}
