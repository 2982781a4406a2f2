package app.ads

import nordevex.runtime.AdCallbacks
import app.ime.util2.ImeUtils
import app.ime.util2.MiscUtilsKt
import app.telemetry.TelemetryUploader
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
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
    private val api: AdLoader2,
    config: AdConfig,
    private val loader: AdLoader,
    private val callbacks: AdCallbacks,
    telemetryEnabled: Boolean,
    private val onLoad: AdResultCallback,
    private val onComplete: AdResultCallback,
) {

    var version: Long = 0

    var lastError: String? = null

    var pending: Boolean = false

    private val stateHolder = TelemetryUploader(telemetryEnabled)

    private val mutex = Mutex()

    private val state: MutableStateFlow<AdManagerSnapshot> = MutableStateFlow(
        AdManagerSnapshot(
            sdkState = DragInvoker,
            placements = createIdlePlacements()
        )
    )

    private val readonlyState: StateFlow<AdManagerSnapshot> = state.asStateFlow()

    private val personalizationState: StateFlow<AdPersonalizationState> = stateHolder.state

    private val requestCounter = AtomicLong()

    private val loadCounter = AtomicLong()

    private val pendingRequests = linkedMapOf<AdPlacement, PendingRequest>()

    private val activeShows = linkedMapOf<String, InFlightLoad>()

    private val pendingPlacements = linkedMapOf<AdPlacement, AdShowSession>()

    @Volatile
    public var config: AdConfig = config
        private set

    private fun createIdlePlacements(): Map<AdPlacement, LoadResultMarker> =
        AdPlacement.entries.associateWith { Idle }

    private suspend fun showAfterLoad(
        placement: AdPlacement,
        pending: AdShowSession
    ): RewardEligible? {
        // Returns null until the session is closed and, for reward placements, until the reward
        // callback has arrived, so it can be called after each event and acts only once both have
        // happened.
        if (!pending.closed) return null
        if (placement.key.type == AdType.REWARD && !pending.rewardReceived) return null

        // Removed before tryRelease, which holds the release back while any reward or full-screen
        // placement still has a session here.
        pendingPlacements.remove(placement)

        // The destroyed flag makes sure the view handle is only sent for removal once, even if
        // this runs again for the same session.
        if (!pending.destroyed) {
            pending.destroyed = true
            sendEvent(pending.handle)
        }

        var eligible: RewardEligible? = null
        // rewardEligibleEmitted limits each session to one RewardEligible. A user id that is blank
        // after trimming is reported as null.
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

        tryRelease()
        return eligible
    }

    /**
     * Checks run in this order: SDK state, personalization sync, static config, then the frequency
     * cap, which is only checked once everything else has passed.
     */
    private fun validateShow(
        placement: AdPlacement,
        context: AdRequestContext
    ): AdLoadError? {
        val snapshot = state.value
        if (snapshot.sdkState != ListClickCallback) {
            return if (snapshot.sdkState is SdkRestartRequired) {
                AdLoadError.RestartRequired
            } else {
                AdLoadError.SdkNotReady
            }
        }

        val personalizationState = personalizationState.value
        if (!personalizationState.isInSync()) {
            return AdLoadError.PersonalizationNotApplied
        }

        val cfg = config
        checkShow(cfg, placement, context)?.let { return it }

        val placementConfig = requireNotNull(config.placements.get(placement.key))
        // Non-null here because checkShow returns MissingFrequencyIdentity when resolveUserId() is
        // null.
        val focusedFrequencyKey = requireNotNull(context.resolveUserId())

        return loader.f(
            userId = focusedFrequencyKey,
            placement = placement,
            dailyLimit = placementConfig.dailyLimit,
            nowMillis = CurrentTimeMillis.invoke()
        )
    }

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
        // A VIP context is rejected here, before the placement's user-type rule is looked at.
        if (context.isVip) {
            return AdLoadError.VipAdFree
        }

        val placementConfig = cfg.placements.get(placementKey)
            ?: return AdLoadError.InvalidPlacementConfig
        if (!placementConfig.enabled) {
            return AdLoadError.PlacementDisabled
        }
        if (placementConfig.type != placementKey.type) {
            return AdLoadError.InvalidPlacementConfig
        }

        val resolvedPlacementId = placementConfig.placementId.trim()
        // The placement id must be 1 to 128 characters after trimming.
        if (resolvedPlacementId.isEmpty() || resolvedPlacementId.length > 128) {
            return AdLoadError.InvalidPlacementConfig
        }
        if (placementConfig.dailyLimit < 0 || placementConfig.intervalSeconds < 0) {
            return AdLoadError.InvalidPlacementConfig
        }
        // Both ends are included, so 0 or 61 seconds is rejected.
        if (placementConfig.timeoutSeconds !in 1..60) {
            return AdLoadError.InvalidPlacementConfig
        }

        val channel = context.channel
        val whitelist = placementConfig.channelWhitelist
        // An empty whitelist allows every channel. Entries are matched against the channel after
        // trimming both, ignoring case.
        if (whitelist.isNotEmpty() &&
            whitelist.none { it.trim().equals(channel.trim(), ignoreCase = true) }
        ) {
            return AdLoadError.ChannelNotAllowed
        }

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

        if (context.resolveUserId() == null) {
            return AdLoadError.MissingFrequencyIdentity
        }

        return null
    }

    private suspend fun initSafely(enabled: Boolean): PersonalizationApplyResult {
        return runCatching { api.loadConfig(enabled) }
            .getOrElse { PersonalizationApplyResult(ImeUtils.singleSet(ImageComposables.GROMORE)) }
    }

    private suspend fun fetchWithTimeout(url: String): LoadOutcome {
        return try {
            // The load is limited to 10 seconds.
            withTimeout(10_000L) { LoadConfigJob(this@AdManager, url).invoke() }
        } catch (_: TimeoutCancellationException) {
            FailedWithMessage("timeout")
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            FailedWithMessage(MiscUtilsKt.trimToMaxLength(t.message))
        }
    }

    private fun setPlacementState(
        placementKey: AdPlacement,
        state: LoadResultMarker
    ) {
        val snapshot = this.state.value
        this.state.value = snapshot.copy(
            placements = snapshot.placements + (placementKey to state)
        )
    }

    private fun emitEvent(
        eventType: AdEvent3,
        context: AdRequestContext,
        placement: AdPlacement,
        placementConfig: AdPlacementConfig,
        reward: Int? = null,
        errorMessage: String? = null
    ) {
        val event = AdEvent2(
            eventType = eventType,
            payload = AdEventCommon(
                userId = context.userId?.trim()?.takeIf { it.isNotEmpty() },
                deviceId = context.deviceId,
                channel = context.channel.trim(),
                appVersion = context.appVersion,
                adType = placement,
                placementId = context.placementIdOverride ?: placementConfig.placementId,
                rewardOrderId = context.rewardOrderId,
                isVip = context.isVip,
                reward = reward,
                errorMsg = errorMessage
                    ?.let(MiscUtilsKt::trimToMaxLength)
                    ?.takeIf { it.isNotEmpty() }
            )
        )

        // An exception from the callback is ignored. tryEmit does not suspend and the flow still
        // gets the event.
        runCatching { callbacks.onEvent(event) }
        callbacks.flow.tryEmit(event)
    }

    private suspend fun loadAd(
        pending: InFlightLoad,
        request: AdRequestContext
    ): ConsentDecision {
        return try {
            // coroutineScope makes the load's child coroutines finish or cancel together before
            // this returns.
            coroutineScope {
                ConsentLaunchCoroutine(pending, this@AdManager, request).invoke()
            }
        } catch (e: CancellationException) {
            // Clean up outside the cancelled scope, then rethrow.
            withContext(NonCancellable) { ConsentCollectCoroutine(pending, this@AdManager).invoke() }
            throw e
        }
    }

    private suspend fun tryRelease() {
        if (!pending) return
        // Release waits until no reward or full-screen placement has an open session.
        if (pendingPlacements.keys.any { MiscUtilsKt.isRewardOrFullScreen(it) }) return

        pending = false
        reset()

        val released = trySync()
        // On success the SDK state goes back to DragInvoker, the same value the manager starts
        // with.
        setInitState(if (released) DragInvoker else Failed("release_failed"))
    }

    private fun reset() {
        pending = false
        // Every load still running is completed with AdLoadCanceled, so callers awaiting it resume
        // instead of waiting forever.
        version += 1

        activeShows.values.forEach { pending ->
            pending.completion.complete(AdLoadCanceled)
        }

        activeShows.clear()
        pendingRequests.clear()
        pendingPlacements.clear()
        state.value = state.value.copy(placements = createIdlePlacements())
    }

    private suspend fun dispatchResult(event: AdClientCallbackEnvelope) {
        val eligible = withLock { AdEventDispatch(this, event).invoke() }
        // onComplete runs after the lock is released, and anything it throws is ignored.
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
        // Only the decision is made under the lock. Waiting on another request or loading happens
        // outside it, so other placements are not held up.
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

    private suspend fun sendEvent(view: AdViewHolder) {
        runCatching {
            withContext(api.dispatchers.sdk) { EntryRemovalAction(api, view).invoke() }
        }
    }

    private suspend fun trySync(): Boolean {
        // Returns false instead of throwing when the SDK call fails.
        return runCatching {
            withContext(api.dispatchers.sdk) { CancelAllJobs(api).invoke() }
        }.isSuccess
    }

    /**
     * Mutex is not reentrant, so a block passed here must never call withLock again.
     */
    private suspend fun <T> withLock(block: suspend () -> T): T = mutex.withLock { block() }

    private fun setInitState(s: AppEvent) {
        state.value = state.value.copy(sdkState = s)
    }

    public suspend fun start() {
        withLock { StartBlock(this).invoke() }
    }
}
