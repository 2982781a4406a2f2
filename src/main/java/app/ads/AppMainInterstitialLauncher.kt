package app.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The main-route interstitial: preloaded while [canPreload] holds, shown once when [canShow]
 * holds (checked on every composition), then released after it closed.
 */
class AppMainInterstitialLauncher(
    private val scope: CoroutineScope,
    private val canPreload: () -> Boolean,
    private val canShow: () -> Boolean,
    private val uiState: () -> AppAdUiState,
    private val preload: suspend () -> Boolean,
    private val show: () -> ShowWaiting,
    private val cancel: () -> Unit,
    private val awaitIdle: suspend () -> Unit,
    private val release: () -> Unit,
) {
    private var ready = false
    private var shown = false

    /** Shows the preloaded ad once everything allows it. */
    fun syncState() {
        if (shown || !ready || !canShow()) return
        if (show() == ShowStarted) {
            shown = true
            scope.launch {
                awaitIdle()
                release()
            }
        }
    }

    /** Preloads while allowed; a change that forbids it drops the preloaded ad. */
    suspend fun onAdUiStateChanged() {
        if (shown) return
        if (!canPreload()) {
            ready = false
            cancel()
            return
        }
        ready = preload()
        syncState()
    }

    fun dispose() {
        if (!shown) cancel()
        release()
    }
}
