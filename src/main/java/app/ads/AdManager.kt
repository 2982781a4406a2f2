/*
 * Coordinates ad placements: it checks each show request against SDK readiness, personalization
 * sync, config rules and the loader, then loads, caches and shows ads while publishing
 * per-placement status as an immutable snapshot in a StateFlow. One Mutex serializes config
 * changes, starts, loads and callback dispatch, while show, which cannot suspend, takes the lock
 * only if it is free and otherwise reports ShowNotReady. Loaded ads wait in pendingRequests until
 * show moves them into pendingPlacements as a ShowSession. SDK callbacks come back as envelopes
 * through dispatchResult, and showAfterLoad finishes a session once it is done. reset raises
 * version, completes waiting loads as canceled and clears all three maps.
 */
package app.ads

import app.ime.util2.trimToMaxLength
import app.ime.util2.isRewardOrFullScreen
import nordevex.runtime.AdCallbacks
import androidx.activity.ComponentActivity
import android.view.ViewGroup
import app.config2.AdConfig
import app.config2.AdPlacementConfig
import app.config2.AdType
import app.config2.UserType as AdUserType
import app.telemetry.TelemetryUploader
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * 广告框架同步主入口。负责配置校验、SDK 初始化、个性化同步、事件上报与展示请求编排。
 */
class AdManager(
    internal val api: PangleAdLoader,
    config: AdConfig,
    internal val loader: AdLoader,
    private val callbacks: AdCallbacks,
    telemetryEnabled: Boolean,
    private val onLoad: () -> ComponentActivity?,
    private val onComplete: (RewardEligible) -> Unit,
) {

    /**
     * Generation number, raised by one on each reset; show copies it into each ShowSession, so
     * sessions and callbacks from before the last reset carry a smaller value.
     */
    var version: Long = 0

    var lastError: String? = null

    /**
     * tryRelease acts only while this is true and clears it before resetting, so the deferred
     * release runs at most once per setting.
     */
    var pending: Boolean = false

    /**
     * Holds the requested personalization; its state feeds personalizationState, which
     * validateShow requires to be in sync.
     */
    internal val stateHolder = TelemetryUploader(telemetryEnabled)

    /**
     * Kotlin's Mutex is not reentrant, so code already running inside withLock, such as reset or
     * dropCached, must never call withLock itself.
     */
    private val mutex = Mutex()

    /**
     * Every placement starts Idle and the SDK state starts at DragInvoker; updates replace the
     * whole snapshot via copy, so collectors see one consistent value per change.
     */
    internal val state: MutableStateFlow<AdManagerSnapshot> = MutableStateFlow(
        AdManagerSnapshot(
            sdkState = DragInvoker,
            placements = createIdlePlacements()
        )
    )

    internal val readonlyState: StateFlow<AdManagerSnapshot> = state.asStateFlow()

    internal val personalizationState: StateFlow<AdPersonalizationState> = stateHolder.state

    internal val requestCounter = AtomicLong()

    private val loadCounter = AtomicLong()

    /**
     * Loaded ads waiting to be shown, one per placement; show removes the entry, so a cached ad is
     * handed to the SDK at most once.
     */
    internal val pendingRequests = linkedMapOf<AdPlacement, CachedAd>()

    /**
     * Loads in progress per placement; reset completes each one with AdLoadCanceled so coroutines
     * awaiting them resume.
     */
    internal val activeShows = linkedMapOf<AdPlacement, InFlightLoad>()

    /**
     * Sessions of ads currently on screen; tryRelease keeps waiting while any reward or
     * full-screen placement remains here.
     */
    internal val pendingPlacements = linkedMapOf<AdPlacement, ShowSession>()

    /**
     * Volatile so reads outside the lock, as in validateShow's second lookup, see the latest
     * write.
     */
    @Volatile
    public var config: AdConfig = config
        internal set

    private fun createIdlePlacements(): Map<AdPlacement, LoadResultMarker> =
        AdPlacement.entries.associateWith { Idle }

    /**
     * Finishes a show session only once it has closed and, for reward placements, once the reward
     * callback has arrived; until then it returns null and leaves the session in
     * pendingPlacements.
     */
    internal suspend fun showAfterLoad(
        placement: AdPlacement,
        pending: ShowSession
    ): RewardEligible? {
        if (!pending.closed) return null
        if (placement.key.type == AdType.REWARD && !pending.rewardReceived) return null

        // Removing first means tryRelease below no longer counts this placement as blocking.
        pendingPlacements.remove(placement)

        // The destroyed flag stops a second release of a handle that destroy may already have
        // released.
        if (!pending.destroyed) {
            pending.destroyed = true
            sendEvent(pending.handle)
        }

        var eligible: RewardEligible? = null
        // rewardEligibleEmitted makes eligibility one-shot per session; a user id of only spaces
        // trims to empty and becomes null.
        if (placement.key.type == AdType.REWARD && pending.rewardValid && !pending.rewardEligibleEmitted) {
            pending.rewardEligibleEmitted = true
            val ctx = pending.context
            val resolvedUserId = ctx.userId?.trim()?.takeIf { it.isNotEmpty() }
            eligible = RewardEligible(
                placement = placement,
                rewardOrderId = ctx.rewardOrderId,
                userId = resolvedUserId,
                deviceId = ctx.deviceId
            )
        }

        // A release deferred while this ad was on screen may now proceed.
        tryRelease()
        return eligible
    }

    /**
     * Returns the first reason a show is refused, or null when allowed, checking SDK state, then
     * personalization sync, then config rules, then the loader with the placement's dailyLimit and
     * the current time.
     */
    internal fun validateShow(
        placement: AdPlacement,
        context: AdRequestContext
    ): AdLoadError? {
        val snapshot = state.value
        // Only ListClickCallback counts as ready; RestartRequired gets its own error so callers
        // can tell it apart from every other not-ready state.
        if (snapshot.sdkState != ListClickCallback) {
            return if (snapshot.sdkState is RestartRequired) {
                AdLoadError.RestartRequired
            } else {
                AdLoadError.SdkNotReady
            }
        }

        val personalizationState = personalizationState.value
        if (!personalizationState.isInSync) {
            return AdLoadError.PersonalizationNotApplied
        }

        val cfg = config
        checkShow(cfg, placement, context)?.let { return it }

        // Both requireNotNull calls hold because checkShow returned null, which means the
        // placement config was found and resolveUserId gave a value.
        val placementConfig = requireNotNull(config.placements.get(placement.key))
        val focusedFrequencyKey = requireNotNull(context.resolveUserId())

        return loader.f(
            userId = focusedFrequencyKey,
            placement = placement,
            dailyLimit = placementConfig.dailyLimit,
            nowMillis = CurrentTimeMillis.invoke()
        )
    }

    /**
     * Rules run in a fixed order and the first failure decides the error; for example a VIP asking
     * for a non-blocked placement gets VipAdFree before the placement config is looked up.
     */
    private fun checkShow(
        cfg: AdConfig,
        placement: AdPlacement,
        context: AdRequestContext
    ): AdLoadError? {
        if (!cfg.enabled) return AdLoadError.ManagerDisabled

        val resolvedAppId = cfg.appId.trim()
        if (!ValueValidator.appIdRegex.matches(resolvedAppId)) {
            return AdLoadError.InvalidAppId
        }

        val placementKey = placement.key
        if (placementKey.type == AdType.BLOCKED) {
            return AdLoadError.BlockedPlacement
        }
        if (context.isVip) {
            return AdLoadError.VipAdFree
        }

        val placementConfig = cfg.placements.get(placementKey)
            ?: return AdLoadError.InvalidPlacementConfig
        if (!placementConfig.enabled) {
            return AdLoadError.PlacementDisabled
        }
        // A config whose declared type differs from the key's type is treated as invalid.
        if (placementConfig.type != placementKey.type) {
            return AdLoadError.InvalidPlacementConfig
        }

        val resolvedPlacementId = placementConfig.placementId.trim()
        // After trimming, the placement id must have 1 to 128 characters.
        if (resolvedPlacementId.isEmpty() || resolvedPlacementId.length > 128) {
            return AdLoadError.InvalidPlacementConfig
        }
        if (placementConfig.dailyLimit < 0 || placementConfig.intervalSeconds < 0) {
            return AdLoadError.InvalidPlacementConfig
        }
        // Timeout must be 1 to 60 seconds inclusive; 0 or 61 both fail.
        if (placementConfig.timeoutSeconds !in 1..60) {
            return AdLoadError.InvalidPlacementConfig
        }

        val channel = context.channel
        val whitelist = placementConfig.channelWhitelist
        // An empty whitelist allows every channel; otherwise both sides are trimmed and case is
        // ignored, so " Store " matches "store".
        if (whitelist.isNotEmpty() &&
            whitelist.none { it.trim().equals(channel.trim(), ignoreCase = true) }
        ) {
            return AdLoadError.ChannelNotAllowed
        }

        // The when is exhaustive over UserType, so a new user type forces a decision here;
        // TOURIST_ONLY means the context has no user id.
        val allowed = when (placementConfig.userType) {
            AdUserType.ALL -> true
            AdUserType.TOURIST_ONLY -> !context.hasUserId()
            AdUserType.LOGGED_IN_ONLY -> context.hasUserId()
            AdUserType.NORMAL_USER_ONLY -> context.hasUserId() && !context.isVip
            AdUserType.VIP_ONLY -> context.hasUserId() && context.isVip
        }
        if (!allowed) {
            return AdLoadError.UserTypeNotAllowed
        }

        val placementIdOverride = context.placementIdOverride
        if (placementIdOverride != null && !ValueValidator.isValid(placementIdOverride)) {
            return AdLoadError.InvalidPlacementConfig
        }

        // Checked last; validateShow relies on this to unwrap resolveUserId.
        if (context.resolveUserId() == null) {
            return AdLoadError.MissingFrequencyIdentity
        }

        return null
    }

    /**
     * Any failure other than cancellation yields a fallback PersonalizationApplyResult holding one
     * fixed ImageComposables entry instead of throwing; cancellation is rethrown to keep
     * structured concurrency intact.
     */
    internal suspend fun initSafely(enabled: Boolean): PersonalizationApplyResult {
        return runCatching { api.loadConfig(enabled) }
            .getOrElse {
                if (it is CancellationException) throw it
                PersonalizationApplyResult(setOf(ImageComposables.GROMORE))
            }
    }

    /**
     * Caps the config job at 10 seconds. TimeoutCancellationException is a CancellationException,
     * so it is caught first; the next clause rethrows real cancellation, and other errors become a
     * trimmed message.
     */
    internal suspend fun fetchWithTimeout(url: String): LoadOutcome {
        return try {
            withTimeout(10_000L) { LoadConfigJob(this@AdManager, url) }
        } catch (_: TimeoutCancellationException) {
            FailedWithMessage("timeout")
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            FailedWithMessage(trimToMaxLength(t.message))
        }
    }

    internal fun setPlacementState(
        placementKey: AdPlacement,
        state: LoadResultMarker
    ) {
        // Adding a pair to the map returns a new map with only this key replaced, so the snapshot
        // stays immutable.
        val snapshot = this.state.value
        this.state.value = snapshot.copy(
            placements = snapshot.placements + (placementKey to state)
        )
    }

    internal fun emitEvent(
        eventType: AdEvent3,
        context: AdRequestContext,
        placement: AdPlacement,
        placementConfig: AdPlacementConfig,
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        // Fields are normalized: a blank user id becomes null, channel is trimmed, a placement id
        // override wins over the config, and the error message is trimmed to max length and
        // dropped when empty.
        val event = AdEvent(
            name = eventType,
            common = AdEventCommon(
                userId = context.userId?.trim()?.takeIf { it.isNotEmpty() },
                deviceId = context.deviceId,
                channel = context.channel.trim(),
                appVersion = context.appVersion,
                placement = placement,
                placementId = context.placementIdOverride ?: placementConfig.placementId,
                rewardOrderId = context.rewardOrderId,
                isVip = context.isVip,
                errorCode = errorCode,
                errorMessage = errorMessage
                    ?.let(::trimToMaxLength)
                    ?.takeIf { it.isNotEmpty() }
            )
        )

        // The direct callback is wrapped so a throwing listener cannot stop the flow emission;
        // tryEmit never suspends and its result is ignored.
        runCatching { callbacks.onEvent(event) }
        callbacks.flow.tryEmit(event)
    }

    private suspend fun loadAd(
        pending: InFlightLoad,
        request: AdRequestContext
    ): ConsentDecision {
        // Cleanup runs under NonCancellable because suspending calls in an already-cancelled
        // coroutine would throw at once.
        return try {
            coroutineScope {
                ConsentLaunchCoroutine(pending, this@AdManager, request).invoke()
            }
        } catch (e: CancellationException) {
            // Clean up outside the cancelled scope, then rethrow.
            withContext(NonCancellable) { ConsentCollectCoroutine(pending, this@AdManager).invoke() }
            throw e
        }
    }

    /**
     * Runs the deferred SDK release once no reward or full-screen ad is on screen; other
     * placements do not hold it back.
     */
    private suspend fun tryRelease() {
        if (!pending) return
        if (pendingPlacements.keys.any { isRewardOrFullScreen(it) }) return

        pending = false
        reset()

        val released = trySync()
        // Success returns the SDK state to DragInvoker; failure records Failed with a fixed
        // reason.
        setInitState(if (released) DragInvoker else Failed("release_failed"))
    }

    /**
     * Invalidates everything in flight: version rises, waiters on active loads get AdLoadCanceled,
     * all maps empty and every placement returns to Idle.
     */
    internal fun reset() {
        pending = false
        version += 1

        // Completing before clear lets coroutines awaiting these completions resume instead of
        // hanging.
        activeShows.values.forEach { pending ->
            pending.completion.complete(AdLoadCanceled)
        }

        activeShows.clear()
        pendingRequests.clear()
        pendingPlacements.clear()
        state.value = state.value.copy(placements = createIdlePlacements())
    }

    internal suspend fun dispatchResult(event: AdClientCallbackEnvelope) {
        // The dispatch runs under the lock, but onComplete runs after it is released, so a
        // listener calling back into the manager cannot deadlock; listener errors are swallowed.
        val eligible = withLock { AdEventDispatch(this, event).invoke() }
        eligible?.let { runCatching { onComplete.invoke(it) } }
    }

    public suspend fun setConfig(newConfig: AdConfig) {
        withLock { SyncConfigAction(newConfig, this).invoke() }
    }

    private suspend fun resolveShow(
        target: AdClientTarget,
        placement: AdPlacement,
        request: AdRequestContext
    ): ConsentDecision {
        // The decision is made under the lock, and any awaiting or loading happens after release,
        // so callbacks and other placements are not blocked during a load.
        val decision = withLock {
            AdLoadCoroutine(
                manager = this,
                placement = placement,
                context = request,
                target = target
            ).invoke()
        }

        return when (decision) {
            is Return -> decision.result
            is WaitRequest -> decision.completion.await()
            is Load -> loadAd(decision.load, request)
        }
    }

    internal suspend fun sendEvent(view: AdViewHolder) {
        runCatching {
            // Releases the handle on the SDK dispatcher; failures are ignored.
            withContext(api.dispatchers.sdk) { api.releaseHandle(view) }
        }
    }

    internal suspend fun trySync(): Boolean {
        return runCatching {
            // Reports only whether the cancel-all job finished without throwing.
            withContext(api.dispatchers.sdk) { CancelAllJobs(api.scope, api).invoke() }
        }.isSuccess
    }

    internal suspend fun <T> withLock(block: suspend () -> T): T = mutex.withLock { block() }

    /**
     * Runs [block] under the lock if it is free, else gives null. For the main thread, where a holder
     * of the lock (a start between its SDK steps) resumes: waiting there for it would never end.
     */
    private inline fun <T> tryWithLock(block: () -> T): T? =
        if (mutex.tryLock()) try { block() } finally { mutex.unlock() } else null

    internal fun setInitState(s: AppEvent) {
        state.value = state.value.copy(sdkState = s)
    }

    public suspend fun start() {
        withLock { StartBlock(this).invoke() }
    }

    val personalization: StateFlow<AdPersonalizationState> get() = personalizationState

    /**
     * Source of show session ids; pre-incremented, so the first session is 1, and only changed
     * inside show's try-lock.
     */
    private var sessionCounter = 0L

    /** Starts the SDK for the current config with the given personalization, once per app id. */
    suspend fun initialize(personalized: Boolean) {
        stateHolder.request(personalized)
        withLock { StartBlock(this).invoke() }
    }

    suspend fun updatePersonalization(enabled: Boolean) {
        // While the SDK state is DragInvoker only the request is recorded; in any other state the
        // start path runs again with the new value.
        if (state.value.sdkState == DragInvoker) stateHolder.request(enabled) else initialize(enabled)
    }

    suspend fun updateConfig(newConfig: AdConfig) = setConfig(newConfig)

    suspend fun onSdkCallback(envelope: AdClientCallbackEnvelope) = dispatchResult(envelope)

    /** Drops the cached ad of one placement, or of all when null, so the next load fetches anew. */
    suspend fun reloadPlacement(placement: AdPlacement?) = withLock { dropCached(placement) }

    /** The session (user, VIP) changed: cached ads were loaded for the previous one. */
    suspend fun syncSession() = reloadPlacement(null)

    fun onActivityResumed() = Unit

    fun onActivityPaused() = Unit

    /** Releases every ad and returns to the unstarted state, as after a privacy withdrawal. */
    suspend fun resetForFreshSession() {
        // All steps share one lock so no load or show sees a half-reset state; the trySync result
        // is ignored and the state returns to DragInvoker either way.
        withLock {
            reset()
            trySync()
            stateHolder.reset()
            setInitState(DragInvoker)
        }
    }

    private fun dropCached(placement: AdPlacement?) {
        // filter copies the matching keys first, so the map is not modified while being iterated.
        pendingRequests.keys.filter { placement == null || it == placement }.forEach { key ->
            pendingRequests.remove(key)?.let { api.releaseHandle(it.handle) }
            setPlacementState(key, Idle)
        }
    }

    /** Loads the placement's ad into the cache under the manager's rules. */
    suspend fun load(
        activity: () -> ComponentActivity?,
        placement: AdPlacement,
        context: AdRequestContext,
    ): LoadOutcome2 {
        // A missing activity blocks the load with ActivityNotResumed before any lock is taken.
        val target = activity() ?: return ShowBlocked(AdLoadError.ActivityNotResumed)
        return resolveShow(AdClientTarget(target, null), placement, context)
    }

    /** Shows the cached ad of the placement; its callbacks arrive through AdCallbacks.events. */
    fun show(
        activity: ComponentActivity,
        placement: AdPlacement,
        container: ViewGroup?,
        context: AdRequestContext,
    ): ShowWaiting = tryWithLock {
        // A busy lock makes tryWithLock give null, which the elvis at the end turns into
        // ShowNotReady.
        validateShow(placement, context)?.let { return@tryWithLock ShowBlocked(it) }
        val cached = pendingRequests.remove(placement) ?: return@tryWithLock ShowNotReady
        val placementConfig = requireNotNull(config.placements[placement.key])
        // Each SDK callback is wrapped with this session's generation and id, so it can be matched
        // to this session even after a later reset changes version.
        val session = ShowSession(++sessionCounter, version, cached.handle, context, placementConfig)
        pendingPlacements[placement] = session
        setPlacementState(placement, PlacementShowing)
        val result = api.show(cached.handle, activity, container) { callback ->
            callbacks.sdkEvents.tryEmit(AdClientCallbackEnvelope(placement, session.generation, session.id, callback))
        }
        // The cached entry was already removed, so a failed show releases its handle and the
        // placement must be loaded again.
        if (result is ShowResult.Failed) {
            pendingPlacements.remove(placement)
            api.releaseHandle(cached.handle)
            setPlacementState(placement, FailedResult(result.message))
            emitEvent(AdEvent3.AD_SHOW_FAIL, context, placement, placementConfig, null, result.message)
            return@tryWithLock ShowError(result.message)
        }
        ShowStarted
    } ?: ShowNotReady

    /** Releases the placement's shown and cached ad (its host went away). */
    suspend fun destroy(placement: AdPlacement) = withLock {
        // The destroyed flag keeps this from releasing a handle that showAfterLoad already
        // released, and the reverse.
        pendingPlacements.remove(placement)?.let { session ->
            if (!session.destroyed) {
                session.destroyed = true
                api.releaseHandle(session.handle)
            }
        }
        dropCached(placement)
        // Set Idle even when nothing was cached, since dropCached only touches placements it finds
        // in the cache.
        setPlacementState(placement, Idle)
    }
}
