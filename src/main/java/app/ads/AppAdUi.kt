/*
 * Composes in-app ads: an inline slot bound to one placement, and a launch splash gated in front
 * of app content. Both paths check eligibility with canShowPlacement, wait for the host activity
 * to be resumed, and hand a FrameLayout made by AndroidView to AdController to load and show into.
 * The inline slot folds controller events through reduceAdState into a per-attempt state that
 * drives retries and visibility. The splash gate moves through nextSplashPhase from waiting for
 * privacy to attempting to finished, and tells its content when it has finished. Ads are destroyed
 * through the controller when their composables leave composition.
 */
@file:JvmName("AppAdUi")

package app.ads

import android.content.Context
import android.content.ContextWrapper
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import app.config2.AdType
import com.ggdfwl.imezmsrf.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * canShowPlacement rejects any config whose trimmed appId does not match this pattern in full, so
 * such an id disables every placement.
 */
private val AppIdPattern = Regex("5[0-9]{6}")

@Composable
fun AppInlineAd(adManager: AdController, placement: AdPlacement, uiState: AppAdUiState, modifier: Modifier = Modifier) {
    // Walks the context wrapper chain; with no ComponentActivity behind it, the composable emits
    // nothing and starts no effects.
    val activity = LocalContext.current.findComponentActivity() ?: return
    val lifecycleState by activity.lifecycle.currentStateFlow.collectAsState()
    val placementEnabled = canShowPlacement(uiState, placement)
    val adConfig = uiState.config
    val placementConfig = adConfig.placements[placement.key]
    // Bundles every input that should restart the attempt; a change in config, consent,
    // personalization or VIP status yields a new key.
    val attemptKey = AppAdAttemptKey(adConfig.appId, adConfig.enabled, placementConfig, uiState.privacyAccepted, uiState.personalizedAdsEnabled, uiState.isVip)
    // Keyed on attemptKey, so such a change discards the retry and exhaustion flags and starts
    // from a fresh InlineAdAttemptState.
    var attemptState by remember(attemptKey) { mutableStateOf(InlineAdAttemptState()) }
    val adLayout = remember { mutableStateOf<FrameLayout?>(null) }
    // Only these two types render a card while loading; other types stay hidden until the
    // controller reports readiness or a show has begun.
    val inlineSize = placement.key.type == AdType.BANNER_EXPRESS || placement.key.type == AdType.TEMPLATE_FEED
    val shouldLoad = placementEnabled && inlineSize && !attemptState.exhausted
    val shouldShow = placementEnabled && !attemptState.exhausted && (inlineSize || attemptState.readyToShow || attemptState.showStarted)

    // requestGeneration is a key, so when reduceAdState bumps it after a failure or decline this
    // effect relaunches and issues the retry; it also reruns on each lifecycle change but requests
    // only while resumed.
    LaunchedEffect(adManager, placement, attemptKey, placementEnabled, lifecycleState, attemptState.requestGeneration) {
        if (!placementEnabled || !lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
        adManager.launchInlineAd(activity, placement, adLayout, attemptState.requestGeneration)
    }

    // AcceptedState is applied before showInlineAd and clears readyToShow, so the relaunch caused
    // by that key change finds nothing to do and each ready signal leads to one show.
    LaunchedEffect(adManager, placement, adLayout.value, attemptState.readyToShow, attemptState.showStarted, lifecycleState, attemptKey) {
        val layout = adLayout.value ?: return@LaunchedEffect
        if (lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (attemptState.readyToShow && !attemptState.showStarted) {
                attemptState = reduceAdState(attemptState, AcceptedState)
                adManager.showInlineAd(activity, layout, placement)
            }
        }
    }
    // Restarts with the fresh state whenever attemptKey changes; each event reads the latest
    // attemptState before reducing it.
    LaunchedEffect(adManager, placement, attemptKey) {
        adManager.observeInlineAd(placement).collect { event -> attemptState = reduceAdState(attemptState, event) }
    }
    // Runs when the slot leaves composition or the controller or placement changes, tearing down
    // the ad for the old placement.
    DisposableEffect(adManager, placement) {
        onDispose {
            adManager.destroyInlineAd(placement)
        }
    }
    when {
        // The loading branch reuses a layout already recorded in adLayout instead of always
        // creating a new one.
        shouldLoad -> AdCard(modifier) { Box(Modifier.fillMaxWidth()) { AndroidView(factory = { adLayout.value ?: FrameLayout(it).also { view -> adLayout.value = view } }, modifier = Modifier.fillMaxWidth()) } }
        // update records the view on each recomposition, keeping adLayout pointed at the layout
        // the show effect passes to showInlineAd.
        shouldShow -> AndroidView(factory = { FrameLayout(it).also { view -> adLayout.value = view } }, modifier = modifier.fillMaxWidth(), update = { view -> adLayout.value = view })
    }
}

/**
 * Shows the splash ad over a logo screen and reports completion once the ad finishes or cannot
 * start.
 */
@Composable
fun AppLaunchSplashAd(activity: ComponentActivity, adManager: AdController, timeoutSeconds: Int, onCompleted: () -> Unit) {
    val layout = remember { mutableStateOf<FrameLayout?>(null) }
    // The effect below outlives recompositions, so it calls onCompleted through this holder to
    // reach the newest callback rather than the one captured at launch.
    val currentOnCompleted = rememberUpdatedState(onCompleted)
    // Runs when the gate leaves ATTEMPTING and removes this composable, releasing the splash ad.
    DisposableEffect(adManager) {
        onDispose { adManager.destroySplashAd() }
    }
    Box(Modifier.fillMaxSize().background(colorResource(R.color.app_splash_background_modern)), contentAlignment = Alignment.Center) {
        Image(painterResource(R.drawable.app_splash_logo), null, Modifier.size(126.dp, 144.dp))
        // Storing the new view in layout changes the key of runSplashHostEffect, which then starts
        // the show attempt.
        AndroidView({ FrameLayout(it).also { view -> layout.value = view } }, Modifier.fillMaxSize())
    }
    runSplashHostEffect(activity, adManager, layout.value) { splashView ->
        val started = awaitResumeState(activity.lifecycle.currentStateFlow, { currentOnCompleted.value() }, { adManager.logDiagnostic(it) }) { onFinished ->
            adManager.showSplashAd(activity, splashView, timeoutSeconds, onFinished)
        }
        // started is false after a resume timeout, a destroyed host, or a false return from
        // showSplashAd; in each case completion is delivered here so the gate still reaches
        // FINISHED.
        if (!started) currentOnCompleted.value()
    }
}

/**
 * Holds app content behind a one-time launch splash and passes true to the content once the splash
 * phase is over.
 */
@Composable
fun AppLaunchSplashGate(
    activity: ComponentActivity,
    adManager: AdController,
    uiState: AppAdUiState,
    launchKey: Long,
    shouldDeliverCompletion: Boolean,
    content: @Composable (Boolean) -> Unit,
) {
    val placementEnabled = canShowPlacement(uiState, AdPlacement.SPLASH_APP_LAUNCH)
    // Saved under launchKey, so the phase survives recreation while a new launch key computes a
    // fresh starting phase.
    val phase = rememberAppLaunchSplashPhase(launchKey, uiState.privacyAccepted, placementEnabled, shouldDeliverCompletion)
    // Feeds every change in consent, eligibility or suppression to nextSplashPhase; FINISHED is
    // terminal, so a later change never restarts the splash.
    LaunchedEffect(launchKey, uiState.privacyAccepted, placementEnabled, shouldDeliverCompletion) {
        phase.value = nextSplashPhase(phase.value, EligibilityChanged(privacyAccepted = uiState.privacyAccepted, adEligible = placementEnabled, suppressed = !shouldDeliverCompletion))
    }
    Box(Modifier.fillMaxSize()) {
        // Content is composed underneath the splash throughout and is told it may proceed only
        // once the phase is FINISHED.
        content(phase.value == CanPreloadFunction.FINISHED)
        if (phase.value == CanPreloadFunction.ATTEMPTING) {
            // Falls back to a five second timeout when no splash placement config exists;
            // key(launchKey) gives each launch its own splash composition and effects.
            key(launchKey) { AppLaunchSplashAd(activity, adManager, uiState.config.placements[AdPlacement.SPLASH_APP_LAUNCH.key]?.timeoutSeconds ?: 5) { phase.value = nextSplashPhase(phase.value, AdFinished) } }
        }
    }
}

@Composable
private fun runSplashHostEffect(activity: ComponentActivity, adManager: AdController, layout: FrameLayout?, attempt: suspend (FrameLayout) -> Unit) {
    // Does nothing until the AndroidView factory has supplied a layout; a new layout relaunches
    // the attempt.
    LaunchedEffect(activity, adManager, layout) {
        val splashView = layout ?: return@LaunchedEffect
        attempt(splashView)
    }
}

private fun Context.findComponentActivity(): ComponentActivity? {
    var context: Context = this
    while (true) {
        if (context is ComponentActivity) return context
        if (context !is ContextWrapper) return null
        context = context.baseContext
    }
}

/**
 * Every condition must hold: consent, non-VIP, ads enabled, a matching appId, a non-blocked type,
 * and a placement config that is enabled, has a non-blank id and matches the key's type; a missing
 * config yields false.
 */
internal fun canShowPlacement(uiState: AppAdUiState, placement: AdPlacement): Boolean =
    uiState.privacyAccepted && !uiState.isVip && uiState.config.enabled && AppIdPattern.matches(uiState.config.appId.trim()) && placement.key.type != AdType.BLOCKED &&
        uiState.config.placements[placement.key]?.let { it.enabled && it.type == placement.key.type && it.placementId.isNotBlank() } == true

// Waits up to three seconds for the host to be resumed before the splash ad is started.
private suspend fun awaitResumeState(
    lifecycleState: StateFlow<Lifecycle.State>,
    onCompleted: () -> Unit,
    log: (String) -> Unit,
    showAd: (() -> Unit) -> Boolean,
): Boolean {
    // Completes on the first state that is resumed or destroyed; null means three seconds passed
    // with neither.
    val resumed = withTimeoutOrNull(3_000L) { lifecycleState.first { it.isAtLeast(Lifecycle.State.RESUMED) || it == Lifecycle.State.DESTROYED } }
    if (resumed == null) { log("splash.resume result=timeout"); return false }
    // Only DESTROYED can reach here, as it is the one non-resumed state the filter lets through.
    if (!resumed.isAtLeast(Lifecycle.State.RESUMED)) { log("splash.resume result=destroyed"); return false }
    return coroutineScope {
        showAd(onCompleted)
    }
}

private fun nextSplashPhase(phase: CanPreloadFunction, event: AdEventSink): CanPreloadFunction = when (event) {
    is EligibilityChanged -> when (phase) {
        // From waiting, consent with an eligible, unsuppressed placement gives ATTEMPTING; consent
        // with an ineligible or suppressed one gives FINISHED; without consent the phase stays
        // put.
        CanPreloadFunction.WAITING_FOR_PRIVACY -> if (event.privacyAccepted) if (event.suppressed || !event.adEligible) CanPreloadFunction.FINISHED else CanPreloadFunction.ATTEMPTING else phase
        // Any loss of consent or eligibility, or suppression, while attempting ends the splash.
        CanPreloadFunction.ATTEMPTING -> if (event.privacyAccepted && !event.suppressed && event.adEligible) phase else CanPreloadFunction.FINISHED
        CanPreloadFunction.FINISHED -> CanPreloadFunction.FINISHED
    }
    AdFinished -> CanPreloadFunction.FINISHED
}

@Composable
private fun rememberAppLaunchSplashPhase(launchKey: Long, privacyAccepted: Boolean, placementEnabled: Boolean, shouldDeliverCompletion: Boolean): MutableState<CanPreloadFunction> = rememberSaveable(
    launchKey,
    stateSaver = SplashPhaseSaver,
) {
    mutableStateOf(
        when {
            // Suppression wins first, then missing consent; only consented, eligible launches
            // start in ATTEMPTING.
            !shouldDeliverCompletion -> CanPreloadFunction.FINISHED
            !privacyAccepted -> CanPreloadFunction.WAITING_FOR_PRIVACY
            placementEnabled -> CanPreloadFunction.ATTEMPTING
            else -> CanPreloadFunction.FINISHED
        },
    )
}

/**
 * Stores the enum by name so rememberSaveable can bundle it; restore maps the name back with
 * valueOf.
 */
private val SplashPhaseSaver = Saver<CanPreloadFunction, String>(save = { it.name }, restore = { CanPreloadFunction.valueOf(it) })

// A failed or declined ad gets one automatic retry; the next failure exhausts the placement.
private fun reduceAdState(state: InlineAdAttemptState, event: InlineAdEvent): InlineAdAttemptState = when (event) {
    is RequestStarted -> if (event.generation == state.requestGeneration && state.requestedGeneration != event.generation) state.copy(requestedGeneration = event.generation, readyToShow = false) else state
    is RequestReady -> if (event.generation == state.requestGeneration && state.requestedGeneration == event.generation && !state.exhausted) state.copy(readyToShow = true) else state
    is RequestFinished -> if (event.generation == state.requestGeneration && state.requestedGeneration == event.generation && !state.exhausted) state.copy(requestGeneration = if (state.automaticRefreshUsed) state.requestGeneration else state.requestGeneration + 1, readyToShow = false, showStarted = false, automaticRefreshUsed = true, exhausted = state.automaticRefreshUsed) else state
    // Marks the show as begun; ignored unless an ad is ready and the placement is not exhausted.
    AcceptedState -> if (state.readyToShow && !state.exhausted) state.copy(showStarted = true, readyToShow = false) else state
    // Same retry rule as RequestFinished: from generation g with no refresh used, a decline moves
    // to g + 1 with automaticRefreshUsed true, relaunching the request effect; a second decline or
    // failure keeps g and sets exhausted, which hides the slot.
    DeclinedState -> if ((state.readyToShow || state.showStarted) && !state.exhausted) state.copy(requestGeneration = if (state.automaticRefreshUsed) state.requestGeneration else state.requestGeneration + 1, readyToShow = false, showStarted = false, automaticRefreshUsed = true, exhausted = state.automaticRefreshUsed) else state
    // Resets to the default attempt state, discarding the retry and exhaustion flags.
    DismissedState -> InlineAdAttemptState()
}
