/*
 * Builds the launcher for the main-app interstitial from Compose and decides when the interstitial
 * may appear. The launcher gets lambdas that call AdController for INTERSTITIAL_MAIN_APP, plus two
 * show gates. Both gates use canShowInterstitial, and the second also requires the current route
 * to be a main tab. The launcher is resynced after each recomposition, notified whenever adUiState
 * changes and disposed when it leaves composition.
 */
package app.ads

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import app.config2.AdType

/** 主路由（tab 页）。 */
val mainRoutes: Set<String> = setOf("home", "tutorial", "mine")

/** 这些全屏类广告正在展示（[PlacementShowing]）时，主路由插屏不展示。 */
val BlockedFullScreen: Set<AdType> = setOf(AdType.SPLASH, AdType.REWARD, AdType.FULL_SCREEN)

@Composable
fun rememberAppMainInterstitialLauncher(
    controller: AdController,
    adUiState: AppAdUiState,
    isResumed: Boolean,
    splashCooldownElapsed: Boolean,
    currentRoute: () -> String?,
): AppMainInterstitialLauncher {
    val activity = findComponentActivity(LocalContext.current)
    val scope = rememberCoroutineScope()
    val adUiStateState = rememberUpdatedState(adUiState)
    val isResumedState = rememberUpdatedState(isResumed)
    val splashCooldownElapsedState = rememberUpdatedState(splashCooldownElapsed)
    val currentRouteState = rememberUpdatedState(currentRoute)
    // rememberUpdatedState lets these lambdas read the latest arguments, so the launcher is
    // rebuilt only when activity, controller or scope change.
    val launcher = remember(activity, controller, scope) {
        AppMainInterstitialLauncher(
            scope,
            { canShowInterstitial(activity, controller, splashCooldownElapsedState, isResumedState, adUiStateState) },
            {
                // This gate also checks the route. For example, "mine" passes the route check,
                // while any other route or null fails.
                currentRouteState.value() in mainRoutes &&
                    canShowInterstitial(activity, controller, splashCooldownElapsedState, isResumedState, adUiStateState)
            },
            { adUiStateState.value },
            { controller.preload(activity, AdPlacement.INTERSTITIAL_MAIN_APP) },
            { activity?.let { controller.show(it, AdPlacement.INTERSTITIAL_MAIN_APP) } ?: ShowNotReady },
            { controller.cancel(activity, AdPlacement.INTERSTITIAL_MAIN_APP) },
            { controller.awaitIdle(AdPlacement.INTERSTITIAL_MAIN_APP) },
            { controller.release(AdPlacement.INTERSTITIAL_MAIN_APP) },
        )
    }
    SideEffect { launcher.syncState() }
    LaunchedEffect(launcher, adUiState) { launcher.onAdUiStateChanged() }
    DisposableEffect(launcher) {
        onDispose { launcher.dispose() }
    }
    return launcher
}

fun canShowInterstitial(
    activity: ComponentActivity?,
    controller: AdController,
    splashCooldownElapsed: State<Boolean>,
    isResumed: State<Boolean>,
    adUiState: State<AppAdUiState>,
): Boolean {
    // The interstitial is blocked by a missing activity, an unfinished splash cooldown, lost
    // window focus, a lifecycle below RESUMED, or a refusal from canShowPlacement for the current
    // ad UI state.
    if (activity == null || !splashCooldownElapsed.value || !isResumed.value ||
        activity.isFinishing || activity.isDestroyed || !activity.hasWindowFocus() ||
        !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
        !canShowPlacement(adUiState.value, AdPlacement.INTERSTITIAL_MAIN_APP)
    ) {
        return false
    }
    val placementStates = controller.stateFlow.value.placements
    // 任一全屏类广告处于阻塞状态时不展示
    return placementStates.none { (placement, state) ->
        state == PlacementShowing && placement.config.type in BlockedFullScreen
    }
}

/**
 * Walks the ContextWrapper chain from the composition context and returns the first
 * ComponentActivity, or null if there is none.
 */
private fun findComponentActivity(start: Context): ComponentActivity? =
    generateSequence(start) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<ComponentActivity>().firstOrNull()
