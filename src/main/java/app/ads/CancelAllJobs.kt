package app.ads

import kotlinx.coroutines.CoroutineScope

/**
 * Releases every pending ad holder of the owner and clears them; the first
 * failure is rethrown only after all holders have been released.
 */
internal class CancelAllJobs(
    private val scope: CoroutineScope,
    private val owner: PangleAdLoader
) {
    suspend operator fun invoke() {
        // Copy the holders before clearing so pendingAds is emptied even if a release throws.
        val holdersSnapshot = owner.adIdToHolder.values.toList()
        owner.adIdToHolder.clear()
        var firstError: Throwable? = null
        holdersSnapshot.forEach { holder ->
            runCatching { holder.release() }
                    .onFailure { throwable -> if (firstError == null) firstError = throwable }
        }
        // Only the first failure is rethrown; later ones are dropped.
        firstError?.let { throw it }
    }
}
