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
    private var attempted = false

    /**
     * Shows the preloaded ad once everything allows it; one that was not preloaded because it was
     * not allowed yet (the splash cooldown) is preloaded once it is.
     */
    fun syncState() {
        if (shown) return
        if (!ready && !attempted && canPreload()) {
            attempted = true
            scope.launch {
                ready = preload()
                syncState()
            }
            return
        }
        if (!ready || !canShow()) return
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
            attempted = false
            cancel()
            return
        }
        attempted = true
        ready = preload()
        syncState()
    }

    fun dispose() {
        if (!shown) cancel()
        release()
    }
}
