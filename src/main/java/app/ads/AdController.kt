package app.ads

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import nordevex.runtime.AdCallbacks
import app.config2.AppConfigRepository
import com.valmetia.newime.app.ad.AdManagerLifecycleObserver
import app.coroutines.CoroutineDispatchers
import app.network.DeviceHeaders
import app.prefs.PreferenceNames
import app.remote.AuthRepository
import reward.MembershipManager
import app.settings.backup.SettingsRepository
import java.lang.ref.WeakReference
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 统一广告 SDK 核心控制器。
 */
class AdController(
    context: Context,
    appContentRepository: AppConfigRepository,
    userSettingsRepository: SettingsRepository,
    authRepository: AuthRepository,
    rewardRepository: MembershipManager,
    dispatchers: CoroutineDispatchers,
) {
    private val appContentRepository = appContentRepository
    private val userSettingsRepository = userSettingsRepository
    private val authRepository = authRepository
    private val rewardRepository = rewardRepository
    /**
     * Only the application context is kept, so the controller never holds on to the Context it was
     * given, which may be an activity.
     */
    private val appContext = context.applicationContext

    /**
     * SupervisorJob keeps one failing child, such as a collector in init, from cancelling the
     * others. Every coroutine launched here runs on the dispatcher given as main.
     */
    internal val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
    /**
     * With unlimited capacity, trySend in emit never fails for lack of room. processEvents takes
     * the events one at a time, in the order they were sent.
     */
    private val events = Channel<ClientCallback>(Channel.UNLIMITED)
    @JvmField
    internal val dispatchState = AtomicReference<(AdEvent) -> Unit>({ })
    /**
     * Guards every read and write of activityRef: in shouldShowAd, payload, checkPresentable and
     * the activity provider handed to AdManager.
     */
    internal val lock = Any()
    /**
     * A weak reference, so the bound activity can still be collected; get() then returns null,
     * which counts as "not bound".
     */
    internal var activityRef = WeakReference<ComponentActivity?>(null)

    /**
     * One AdCallbacks instance, shared with AdManager. Its events feed callbackEvents, and its
     * flow feeds adEvents.
     */
    private val callbacks = AdCallbacks()

    /**
     * AdManager starts from a snapshot: the ad config and the personalized flag as they are now.
     * The frequency store is kept in private shared preferences and uses the system time zone. It
     * reads the bound activity through the lock and asks for a re-apply by queueing a
     * PersonalizationNotApplied event.
     */
    private val adRepository = AdManager(
        PangleAdLoader(appContext, dispatchers),
        appContentRepository.getAdConfig(),
        AdFrequencyStore(
            appContext.getSharedPreferences(PreferenceNames.of("valmetia_new_ad_frequency"), Context.MODE_PRIVATE),
            ZoneId.systemDefault(),
        ),
        callbacks,
        userSettingsRepository.settings.value.personalizedAdsEnabled,
        { synchronized(lock) { activityRef.get() } },
        { emitPersonalizationNotApplied() },
    )

    val state = adRepository.state

    val callbackEvents = callbacks.events

    /**
     * Turns resume and pause of the bound activity into queued events. AdManager therefore reacts
     * on the event loop, not inside the lifecycle callback.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            emit(ActivityResumed)
        }

        override fun onPause(owner: LifecycleOwner) {
            emit(ActivityPaused)
        }
    }

    /**
     * Registered and unregistered together with lifecycleObserver in shouldShowAd.
     */
    private val destroyObserver = AdManagerLifecycleObserver(this)

    init {
        callbacks.listener = rewardHandler()
        scope.launch { processEvents() }
        // Each settings value is reduced to the two flags. distinctUntilChanged queues an event
        // only when either flag differs from the last pair, so unrelated setting changes cause no
        // ad work.
        scope.launch {
            userSettingsRepository.settings
                .map { AltScheme(it.isPrivacyAgreementAcceptedCurrent, it.personalizedAdsEnabled) }
                .distinctUntilChanged()
                .collect { emit(PersonalizationNotApplied(it)) }
        }
        // SDK callbacks go through the same queue, so AdManager handles them in order with every
        // other event.
        scope.launch {
            callbackEvents.collect { emit(SdkCallbackReceived(it)) }
        }
        scope.launch {
            // Every session emission queues a sync, whatever the new session value is.
            authRepository.sessionState.collect { emit(SessionSyncRequested) }
        }
    }

    // Handles queued events one by one; a failing event resets the ad session.
    private suspend fun processEvents() {
        // Suspends while the channel is empty, and handles the next event only after the previous
        // one, including its suspending calls, has finished.
        for (event in events) {
            try {
                when (event) {
                    is SdkCallbackReceived -> {
                        // AdManager sees the callback first. Only then are the inline listeners
                        // told about dismiss or show failure.
                        adRepository.onSdkCallback(event.callback)
                        reportInlineCallback(event.callback)
                    }
                    is ConfigChanged -> adRepository.updateConfig(event.config)
                    is PersonalizationNotApplied -> applySettings(event.settings)
                    is RetryRequested -> adRepository.reloadPlacement(event.placement)
                    ActivityResumed -> adRepository.onActivityResumed()
                    ActivityPaused -> adRepository.onActivityPaused()
                    SessionSyncRequested -> adRepository.syncSession()
                    // The bound activity was destroyed: the ads loaded for it go with it.
                    is AdEvent.ProviderDisposed -> adRepository.reloadPlacement(null)
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the loop, rather than being caught
                // as an ordinary failure.
                throw e
            } catch (e: Throwable) {
                // Any other error resets the ad session, and the loop goes on with the next event.
                adRepository.resetForFreshSession()
            }
        }
    }

    suspend fun shouldShowAd(activity: ComponentActivity): Boolean {
        // Swaps the bound activity under the lock and returns the old one. The observer changes
        // below run outside the lock.
        val previous = synchronized(lock) {
            val current = activityRef.get()
            if (current !== activity) {
                activityRef = WeakReference(activity)
            }
            current
        }
        // Observers move only when the activity changes. Calling again with the same activity
        // leaves the registration as it is.
        if (previous !== activity) {
            previous?.lifecycle?.removeObserver(lifecycleObserver)
            previous?.lifecycle?.removeObserver(destroyObserver)
            activity.lifecycle.addObserver(lifecycleObserver)
            activity.lifecycle.addObserver(destroyObserver)
            // Another activity was bound before, so all placements are reloaded.
            if (previous != null) {
                emit(RetryRequested(null))
            }
        }
        try {
            // A null payload means the activity is no longer bound, is below STARTED, or is
            // finishing or destroyed.
            val payload = payload(activity) ?: return false
            adRepository.updateConfig(payload.config)
            if (!payload.settings.privacyAgreementAcceptedCurrent) {
                // Without the current privacy agreement, the session is reset before any SDK
                // start.
                adRepository.resetForFreshSession()
                return false
            }
            // Throws CancellationException if the caller was cancelled. The catch below then
            // resets under NonCancellable.
            currentCoroutineContext().ensureActive()
            // The bound activity or the settings may have changed while suspended.
            if (payload(activity) != payload) {
                syncSessionStateAfterAgreementChanged()
                return false
            }
            adRepository.initialize(payload.settings.personalizedAdsEnabled)
            currentCoroutineContext().ensureActive()
            if (payload(activity) == payload) {
                // True only when the snapshot is still unchanged after initialize and sdkStatus
                // equals ListClickCallback.
                return state.value.sdkStatus == ListClickCallback
            }
            syncSessionStateAfterAgreementChanged()
            return false
        } catch (e: CancellationException) {
            // The reset is a suspend call. NonCancellable lets it run inside an already cancelled
            // coroutine before the cancellation is rethrown.
            withContext(NonCancellable) {
                adRepository.resetForFreshSession()
            }
            throw e
        } catch (e: Throwable) {
            // Any other failure resets the session and reports false instead of throwing.
            adRepository.resetForFreshSession()
            return false
        }
    }

    suspend fun load(
        activity: ComponentActivity,
        placement: AdPlacement,
        context: AdRequestContext = AdRequestContext(),
    ): LoadOutcome2 {
        // Loading does not need RESUMED, only STARTED. A paused but visible activity may therefore
        // still load.
        checkPresentable(activity, false)?.let { return Failure(it) }
        val requestContext = buildRequestContext(context)
        val personalized = userSettingsRepository.settings.value.personalizedAdsEnabled
        // Both the desired and the applied flag must match the current setting. For example, with
        // the setting true, desired true and applied false, the method queues a re-apply and
        // fails. That event's applySettings then calls updatePersonalization(true).
        if (adRepository.personalization.value.desiredEnabled != personalized ||
            adRepository.personalization.value.appliedEnabled != personalized
        ) {
            emitPersonalizationNotApplied()
            return Failure(AdLoadError.PersonalizationNotApplied)
        }
        // The config is refreshed before every load, so a load always uses the current ad config.
        adRepository.updateConfig(appContentRepository.getAdConfig())
        return adRepository.load({ activity }, placement, requestContext)
    }

    /**
     * Gives the snapshot shouldShowAd compares across suspensions, or null when the activity may
     * not be used.
     */
    private fun payload(activity: ComponentActivity): AdSdkConfig? {
        val bound = synchronized(lock) { activityRef.get() === activity }
        if (!bound || checkActivityState(activity, false) != null) {
            return null
        }
        val settings = userSettingsRepository.settings.value
        return AdSdkConfig(
            appContentRepository.getAdConfig(),
            AltScheme(settings.isPrivacyAgreementAcceptedCurrent, settings.personalizedAdsEnabled),
        )
    }

    fun checkPresentable(activity: ComponentActivity, requireResumed: Boolean): AdLoadError? {
        // Checked in this order: privacy agreement, then binding, then lifecycle. An unbound
        // activity is reported as ActivityNotResumed too.
        if (!userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent) return AdLoadError.PrivacyNotAccepted
        val bound = synchronized(lock) { activityRef.get() === activity }
        if (!bound) return AdLoadError.ActivityNotResumed
        return checkActivityState(activity, requireResumed)
    }

    fun checkActivityState(
        activity: ComponentActivity,
        requireResumed: Boolean,
    ): AdLoadError? {
        // STARTED is always required, RESUMED only with requireResumed. For example, a STARTED but
        // paused activity passes for load and fails for show.
        val ready = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        val resume = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        val finished = activity.isFinishing || activity.isDestroyed
        if (!finished && ready && (!requireResumed || resume)) {
            return null
        }
        return AdLoadError.ActivityNotResumed
    }

    private suspend fun applySettings(settings: AltScheme) {
        // Withdrawing the agreement resets the session. Otherwise only the personalization flag is
        // passed on.
        if (!settings.privacyAgreementAcceptedCurrent) {
            adRepository.resetForFreshSession()
        } else {
            adRepository.updatePersonalization(settings.personalizedAdsEnabled)
        }
    }

    suspend fun syncSessionStateAfterAgreementChanged() {
        // Reads the settings at call time, not a snapshot the caller may hold.
        if (userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent) {
            adRepository.syncSession()
        } else {
            adRepository.resetForFreshSession()
        }
    }

    fun refreshPlacementNow(placement: AdPlacement) {
        // Queued, not run directly, so the reload is ordered with other events.
        emit(RetryRequested(placement))
    }

    fun show(
        activity: ComponentActivity,
        placement: AdPlacement,
        container: ViewGroup? = null,
        context: AdRequestContext = AdRequestContext(),
    ): ShowWaiting {
        // Show runs only on the main looper. Elsewhere it returns an error result instead of
        // throwing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return ShowError("main_thread_required")
        }
        checkPresentable(activity, true)?.let { return ShowBlocked(it) }
        val personalized = userSettingsRepository.settings.value.personalizedAdsEnabled
        if (adRepository.personalization.value.desiredEnabled == personalized &&
            adRepository.personalization.value.appliedEnabled == personalized
        ) {
            val sdkStatus = state.value.sdkStatus
            // RestartRequired is checked before the general not-ready case, so the caller can tell
            // the two apart.
            if (sdkStatus is RestartRequired) {
                return ShowBlocked(AdLoadError.RestartRequired)
            }
            if (sdkStatus != ListClickCallback) {
                return ShowBlocked(AdLoadError.SdkNotReady)
            }
            // getValue throws NoSuchElementException if the placements map has no entry for this
            // placement.
            val placementState = state.value.placements.getValue(placement)
            if (placementState == PlacementShowing) {
                return ShowBlocked(AdLoadError.AlreadyShowing)
            }
            // Only a placement in LoadResultPending is shown. Any other state except
            // PlacementShowing gives ShowNotReady.
            if (placementState != LoadResultPending) {
                return ShowNotReady
            }
            val requestContext = buildRequestContext(context)
            return adRepository.show(activity, placement, container, requestContext)
        }
        // This path is reached only when the personalization flags differ from the current
        // setting.
        emitPersonalizationNotApplied()
        return ShowBlocked(AdLoadError.PersonalizationNotApplied)
    }

    private fun buildRequestContext(context: AdRequestContext): AdRequestContext {
        val settings = userSettingsRepository.settings.value
        val authSnapshot = authRepository.sessionState.value
        // The caller's device id wins. Only when it is blank is the id read from the device
        // headers. Any exception there, including a missing key from getValue, gives an empty id.
        var deviceId = context.deviceId.trim()
        if (deviceId.isEmpty()) {
            deviceId = runCatching {
                DeviceHeaders.buildDeviceHeaders(
                    appContext,
                    settings.isPrivacyAgreementAcceptedCurrent
                ).getValue("X-DistinctId")
            }.getOrDefault("")
        }
        // The session's uid is used only for a signed-in user; otherwise it is null.
        val authenticatedUserId = authSnapshot.userUid.takeIf { authSnapshot.isUser }
        // A null memberships value counts as not VIP.
        val accountVip = rewardRepository.memberships.value?.vip == true
        // A blank channel falls back to the fixed default id.
        val channelId = context.channel.trim().ifEmpty { "GGDF-ZMJP-001" }
        // Blank ids become null before the fallback. For example, a caller userId of "  " trims to
        // "", turns into null, and the signed-in uid is used instead.
        val userId = context.userId?.trim()?.ifEmpty { null }
            ?: authenticatedUserId?.trim()?.ifEmpty { null }
        // Either source is enough: account VIP or the caller's flag.
        val isVip = accountVip || context.isVip
        return AdRequestContext(
            isVip = isVip,
            channel = channelId,
            userId = userId,
            deviceId = context.deviceId.trim().ifEmpty { deviceId.trim() },
            appVersion = context.appVersion.trim().ifEmpty { "2.2.0" },
            rewardOrderId = context.rewardOrderId,
            placementIdOverride = context.placementIdOverride,
        )
    }

    /**
     * Does not suspend, so lifecycle callbacks and other code outside coroutines can call it. The
     * result of trySend is not checked.
     */
    fun emit(event: ClientCallback) {
        events.trySend(event)
    }

    fun emitPersonalizationNotApplied() {
        // Queues the settings as they are now. processEvents then either resets the session or
        // applies the flag through applySettings.
        val settings = userSettingsRepository.settings.value
        emit(
            PersonalizationNotApplied(
                AltScheme(
                    privacyAgreementAcceptedCurrent = settings.isPrivacyAgreementAcceptedCurrent,
                    personalizedAdsEnabled = settings.personalizedAdsEnabled,
                )
            )
        )
    }

    val stateFlow: StateFlow<AdManagerSnapshot> get() = state

    /**
     * Cancelled whenever a new splash attempt starts or the splash ad is destroyed.
     */
    private var splashJob: Job? = null

    /**
     * Only increases. shouldExecuteLaunchAction compares against it, so an attempt that has been
     * replaced stops.
     */
    private var splashAttempt = 0

    /**
     * One flow for each placement, with no replay. With no subscriber, emissions are dropped. With
     * subscribers, tryEmit can buffer up to 16 events for a slow one.
     */
    private val inlineEvents = AdPlacement.entries.associateWith { MutableSharedFlow<InlineAdEvent>(extraBufferCapacity = 16) }

    fun logDiagnostic(message: String) = AdSdkUtils.logDebug(message)

    /**
     * Runs one splash attempt (SplashLaunchJob: preload, show in [container], wait for its close);
     * [onFinished] runs once it ended. The load's own timeout comes from the placement's config.
     */
    fun showSplashAd(activity: ComponentActivity, container: FrameLayout, timeoutSeconds: Int, onFinished: () -> Unit): Boolean {
        // The earlier attempt is cancelled before the counter moves, so at most one splash job is
        // kept in splashJob.
        splashJob?.cancel()
        val attempt = ++splashAttempt
        splashJob = scope.launch { SplashLaunchJob(this@AdController, activity, attempt, mutableStateOf(onFinished), container) }
        return true
    }

    /** The splash attempt goes on once the host is resumed, unless a newer attempt replaced it. */
    fun shouldExecuteLaunchAction(lifecycleState: Lifecycle.State, attempt: Int): Boolean =
        attempt == splashAttempt && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * The destroy runs in its own coroutine, after the splash job has been cancelled.
     */
    fun destroySplashAd() {
        splashJob?.cancel()
        scope.launch { adRepository.destroy(AdPlacement.SPLASH_APP_LAUNCH) }
    }

    /** Loads an inline (banner or feed) ad for [generation] of the inline ad's attempts. */
    suspend fun launchInlineAd(activity: ComponentActivity, placement: AdPlacement, layout: MutableState<FrameLayout?>, generation: Int) {
        // Without replay, RequestStarted would be lost if it were emitted before anyone collects,
        // so the code waits for a first subscriber.
        val events = inlineEvents.getValue(placement)
        // AppInlineAd observes in an effect of its own; the events wait until it does.
        events.subscriptionCount.first { it > 0 }
        events.emit(RequestStarted(generation))
        // The && skips load when the SDK start fails. Skipped and AlreadyLoaded both count as
        // loaded.
        val loaded = shouldShowAd(activity) && load(activity, placement).let { it == LoadOutcome2.Skipped || it == AlreadyLoaded }
        // Each outcome carries the same generation as RequestStarted, so the observer can pair
        // them.
        events.emit(if (loaded) RequestReady(generation) else RequestFinished(generation))
    }

    fun showInlineAd(activity: ComponentActivity, layout: FrameLayout, placement: AdPlacement) {
        // Every result other than ShowStarted, whether blocked, not ready or an error, becomes
        // DeclinedState.
        if (show(activity, placement, layout) != ShowStarted) inlineEvents.getValue(placement).tryEmit(DeclinedState)
    }

    fun observeInlineAd(placement: AdPlacement): Flow<InlineAdEvent> = inlineEvents.getValue(placement)

    fun destroyInlineAd(placement: AdPlacement) {
        scope.launch { adRepository.destroy(placement) }
    }

    private fun reportInlineCallback(envelope: AdClientCallbackEnvelope) {
        // Only BANNER_EXPRESS and TEMPLATE_FEED placements report to inline listeners. Other ad
        // types are ignored here.
        val type = envelope.placement.key.type
        if (type != app.config2.AdType.BANNER_EXPRESS && type != app.config2.AdType.TEMPLATE_FEED) return
        when (envelope.callback) {
            AdClientCallback.AdDismissSignal -> inlineEvents.getValue(envelope.placement).tryEmit(DismissedState)
            is ShowFailedResult -> inlineEvents.getValue(envelope.placement).tryEmit(DeclinedState)
            else -> Unit
        }
    }

    /** The events the ads reported (load, show, click, close, reward ...). */
    val adEvents: SharedFlow<AdEvent> get() = callbacks.flow

    /** Starts the SDK, loads the reward ad and shows it over [activity]: ShowStarted once it is on screen. */
    suspend fun showRewardedAd(activity: ComponentActivity, placement: AdPlacement, request: AdRequestContext): ShowWaiting {
        // The SDK must start first. A failed start is reported as SdkNotReady.
        if (!shouldShowAd(activity)) return ShowBlocked(AdLoadError.SdkNotReady)
        val loaded = load(activity, placement, request)
        // A load that is neither Skipped nor AlreadyLoaded is passed on as-is if it is a
        // ShowBlocked, and otherwise becomes a ShowError carrying its text.
        if (loaded != LoadOutcome2.Skipped && loaded != AlreadyLoaded) return loaded as? ShowBlocked ?: ShowError(loaded.toString())
        // Shown without a container, using the same request context as the load.
        return show(activity, placement, null, request)
    }

    /** Suspends until the placement's ad is no longer on screen. */
    suspend fun awaitIdle(placement: AdPlacement) {
        // Returns at once if the current snapshot already shows the placement as not on screen.
        state.first { it.placements[placement] != PlacementShowing }
    }

    /** Releases what is left of the placement's ad once its flow ended. */
    fun finishPlacement(placement: AdPlacement) {
        // The destroy runs on the controller's scope, so the caller does not wait for it.
        scope.launch { adRepository.destroy(placement) }
    }

    /** Asks for a fresh ad for the placement next time. */
    fun emitPlacementEvent(placement: AdPlacement) {
        // Queued, like refreshPlacementNow.
        emit(RetryRequested(placement))
    }

    /** Starts the SDK and loads the placement's ad; true once it is cached. */
    suspend fun preload(activity: ComponentActivity?, placement: AdPlacement): Boolean =
        activity != null && shouldShowAd(activity) &&
            load(activity, placement).let { it == LoadOutcome2.Skipped || it == AlreadyLoaded }

    /** Drops the placement's preloaded ad. */
    fun cancel(activity: ComponentActivity?, placement: AdPlacement) = emitPlacementEvent(placement)

    /**
     * Same as finishPlacement.
     */
    fun release(placement: AdPlacement) = finishPlacement(placement)
}
