package speech

import android.content.Context
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Routes speech requests to the session manager, which speaks them through the platform engine
 * (or a cloud engine once one is configured), and keeps the current profile in profileCache.
 */
class SpeechController(
    context: Context,
    val callback: (() -> SpeechProfile)? = null,
) {
    internal val manager = SpeechSessionManager(AndroidTtsEngine(context.applicationContext) { it.run() }, null)
    @Volatile
    var profileCache: SpeechProfile = SpeechProfile(
        voiceId = "system:default",
        rate = 1.0f,
        cloudConsentAccepted = false,
    )
    var configurations: Any = emptyList<Any>()
    /** The configurations the manager's cloud engine was built from (none while it has none). */
    private var engineConfigurations: Any = emptyList<Any>()
    /** While set, every request is rejected. */
    @Volatile
    var suspendedUntil: Long? = null

    init {
        // The companion instance always points at the most recently constructed controller.
        instance = this
        manager.start()
    }

    /**
     * Clears this controller's configurations, then reconciles the manager with null.
     */
    @Synchronized
    fun reset() {
        configurations = emptyList<Any>()
        engineConfigurations = emptyList<Any>()
        manager.dispatcher.post { manager.reconcile(null) }
    }

    /**
     * Builds the cloud engine from the voice-reading service's configurations and hands it to the
     * manager; configurations equal to the current ones leave the engine as it is. A Volcengine
     * configuration speaks through CloudTtsEngine, a Xunfei one through SpeechManager; two or
     * more are combined in a CloudSpeechService.
     */
    @Synchronized
    fun setConfigurations(configs: List<TtsConfig>) {
        val normalized = XunfeiAuthValidator.selectTtsConfigs(configs).filterNotNull()
        if (normalized == configurations) return
        configurations = normalized
        applyConfigurations(normalized)
    }

    /** Hands the manager the cloud engine built from [configs], unless its engine is built from them already. */
    private fun applyConfigurations(configs: List<TtsConfig>) {
        if (configs == engineConfigurations) return
        engineConfigurations = configs
        val engines = configs.map { config ->
            when (config) {
                is VolcengineTtsConfiguration -> CloudTtsEngine(DoubaoWebSocketCredentials(config.apiKey, ""), config.speakers, CallbackAdapter())
                is XunfeiTtsConfiguration -> SpeechManager(config)
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // Zero configs give no engine, one is used directly, and two or more are combined.
        val engine: RecognitionEngine? = when (engines.size) {
            0 -> null
            1 -> engines.single()
            else -> CloudSpeechService(ArrayList(engines))
        }
        manager.dispatcher.post { manager.reconcile(engine) }
    }

    /**
     * Stops everything speaking and rejects requests until the returned handle is closed; voice
     * input holds it while it listens. The stop runs on the manager's dispatcher and is waited for
     * with a 500 ms bound: if it has not completed by then, the hold is released and null returned.
     */
    fun suspendAndStopAll(): AutoCloseable? {
        val token = System.nanoTime()
        synchronized(manager) { suspendedUntil = token }
        val release = AutoCloseable { synchronized(manager) { if (suspendedUntil == token) suspendedUntil = null } }
        val ticket = manager.dispatcher.enqueue { FeedbackType.entries.forEach { manager.cancel(it, null) } }
        if (ticket.shouldDrain) manager.dispatcher.drain()
        // The draining thread itself can't wait for a task queued behind the one it runs.
        if (ticket.reentrant || runCatching { ticket.task.latch.await(500L, TimeUnit.MILLISECONDS) }.getOrDefault(false)) return release
        release.close()
        return null
    }

    internal fun getStateFlow(): StateFlow<SpeechManagerSnapshot> = manager.state

    internal val state: StateFlow<SpeechManagerSnapshot> get() = manager.state

    /** Whether some engine can speak (it may still be starting). */
    val available: Flow<Boolean> get() = manager.state.map { it.state != SpeechState.UNAVAILABLE }.distinctUntilChanged()

    /** Stops the requests of [source]; with a token only the one that carries it. */
    fun cancel(source: FeedbackType, cancellationToken: Long?) {
        manager.dispatcher.post { manager.cancel(source, cancellationToken) }
    }

    fun request(speechIntent: SpeechIntent, onResult: ((Boolean) -> Unit)?): BridgeMessage {
        // Refresh the profile from the current settings
        callback?.let {
            val profile = it()
            setProfile(profile)
        }
        // Read once, so the request below uses a single profile even if setProfile runs
        // concurrently.
        val profile = profileCache
        // The caller hears the outcome once, however many times the request is settled.
        val callback = onResult?.let { once -> val done = AtomicBoolean(false); { ok: Boolean -> if (done.compareAndSet(false, true)) once(ok) } }
        val wantsCloud = profile.voiceId.startsWith("cloud:")
        // Cloud needs both a "cloud:" voice and accepted consent. For example, "cloud:x" without
        // consent goes to SYSTEM with voice "system:default" and no fallback.
        val canUseCloud = wantsCloud && profile.cloudConsentAccepted
        val request = SpeechRequest(
            source = speechIntent.source,
            text = speechIntent.text,
            urgency = speechIntent.source.urgency,
            preferredSink = if (canUseCloud) ManagerId.CLOUD else ManagerId.SYSTEM,
            fallbackSink = if (canUseCloud) ManagerId.SYSTEM else null,
            rate = profile.rate,
            voiceId = when {
                canUseCloud -> profile.voiceId
                wantsCloud -> "system:default"
                else -> profile.voiceId
            },
            dedupeKey = speechIntent.dedupeKey,
            cancellationToken = speechIntent.cancellationToken,
            onResult = callback
        )
        val result: BridgeMessage
        synchronized(manager) {
            // A suspended session rejects the request without posting anything to the dispatcher.
            if (suspendedUntil != null) {
                result = BridgeMessage.REJECTED_SUSPENDED
            } else {
                // Filled in by the posted action
                val resultRef = Ref.ObjectRef<BridgeMessage>()
                // The result is read right after posting, so it stays REJECTED_INVALID unless the
                // posted action has set it by then.
                resultRef.element = BridgeMessage.REJECTED_INVALID
                manager.dispatcher.post { resultRef.element = manager.submit(request) }
                result = resultRef.element
            }
        }
        // Any result other than ACCEPTED or QUEUED reports false to the caller's callback, outside
        // the lock.
        if (result != BridgeMessage.ACCEPTED && result != BridgeMessage.QUEUED && callback != null) {
            callback.invoke(false)
        }
        return result
    }

    @Synchronized
    fun setProfile(profile: SpeechProfile) {
        // Rejects NaN, infinities, zero and negative rates.
        require(profile.rate.absoluteValue <= Float.MAX_VALUE && profile.rate > 0) { "Failed requirement." }
        // Only consent transitions act; an unchanged consent flag just replaces the profile.
        val revokedCloud = profileCache.cloudConsentAccepted && !profile.cloudConsentAccepted
        val grantedCloud = !profileCache.cloudConsentAccepted && profile.cloudConsentAccepted
        profileCache = profile
        // On revocation the requests for the cloud voice are dropped, then the cloud engine is taken
        // out; the configurations are kept, so a consent given again puts it back.
        if (revokedCloud) {
            manager.dispatcher.post(ServiceActions(manager, 2))
            engineConfigurations = emptyList<Any>()
            manager.dispatcher.post { manager.reconcile(null) }
        } else if (grantedCloud && (configurations as Collection<*>).isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            applyConfigurations(configurations as List<TtsConfig>)
        }
    }

    companion object {
        @Volatile
        var instance: SpeechController? = null
    }
}
