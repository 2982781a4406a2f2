package app.ads

import kotlinx.coroutines.CoroutineScope

/**
 * Releases every pending ad holder of the owner and clears them; the first
 * failure is rethrown only after all holders have been released.
 */
private class CancelAllJobs(
    private val scope: CoroutineScope,
    private val owner: AdLoader2
) {
    suspend operator fun invoke() {
        // Copy the holders before clearing so pendingAds is emptied even if a release throws.
        val holdersSnapshot = owner.pendingAds.values.toList()
        owner.pendingAds.clear()
        var firstError: Throwable? = null
        holdersSnapshot.forEach { holder ->
            runCatching { holder.release() }
                    .onFailure { throwable -> if (firstError == null) firstError = throwable }
        }
        // Only the first failure is rethrown; later ones are dropped.
        firstError?.let { throw it }
    }
}
