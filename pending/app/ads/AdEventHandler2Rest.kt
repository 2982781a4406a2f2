package app.ads

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * The rest of app/ads/AdEventHandler2.kt (whose rewardHandler is built): these rest on an
 * AdController.onAction, ClientCallbackReceived and onSplashDisposed of another version of the
 * controller (the built one queues SdkCallbackReceived itself, and its splash host's onDispose class
 * runs the splash teardown).
 */
internal fun AdController.clientCallbackHandler(): (AdClientCallbackEnvelope) -> Unit = {
    onAction(ClientCallbackReceived(it))
}

/**
 * onSplashDisposed runs when the effect leaves composition.
 */
internal fun AdController.splashDisposeEffect(): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose { onSplashDisposed() }
}
