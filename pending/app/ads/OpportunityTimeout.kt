package app.ads

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Coroutine block for one interstitial opportunity: within the timeout it waits until the ad is ready and
 * loaded while [key] stays current, then shows it. The pending state is always cleared at the end.
 */
internal fun InterstitialOpportunity.opportunityBlock(key: String): suspend CoroutineScope.() -> Unit = {
    try {
        // Null means the timeout expired; false means the ad is not shown.
        val showNow = withTimeoutOrNull(timeoutMs()) {
            if (!isCurrent(key)) return@withTimeoutOrNull false
            // The key is checked again after each suspension, since it may change while waiting.
            if (!awaitReady() || !isCurrent(key)) return@withTimeoutOrNull false
            if (load() == LoadSucceeded && isCurrent(key)) {
                showPending = currentState() == ReadyToShow
                showPending
            } else {
                false
            }
        }
        if (showNow == null) log("interstitial.opportunity expired")
        // Showing runs after the timeout block, so the timeout cannot cut it off.
        if (showNow == true) show()
    } catch (e: CancellationException) {
        log("interstitial.opportunity cancelled")
        // Rethrown so cancellation still reaches the caller.
        throw e
    } catch (e: Exception) {
        // Any other failure just ends this opportunity.
    } finally {
        // Runs on every path, cancellation included.
        showPending = false
        job = null
        onFinished()
    }
}
