package app.ads

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal fun AdController.clientCallbackHandler(): (AdClientCallbackEnvelope) -> Unit = {
    onAction(ClientCallbackReceived(it))
}

internal fun AdController.rewardHandler(): (AdReward) -> Unit = { reward ->
    // Failures of the external reward listener are ignored
    try {
        dispatchState.get().invoke(reward)
    } catch (_: Throwable) {
    }
}

/**
 * onSplashDisposed runs when the effect leaves composition.
 */
internal fun AdController.splashDisposeEffect(): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose { onSplashDisposed() }
}
