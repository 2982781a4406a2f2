/*
 * Starts a scoped AppAutoPartialBlock only when the pair's second value is a non-null id; a null
 * id returns at once, and ReleasePromoVideoAction runs either way.
 */
package app.ui3

import app.coroutines.scope.CoroutineBuilders
import app.ui3.AppPreloadCoroutine
import kotlinx.coroutines.awaitCancellation

private class PreferenceSaver(
    private val store: AppPreloadCoroutine,
) {
    suspend fun save(pair: Pair<*, String?>) {
        try {
            val id = pair.second
            if (id != null) {
                CoroutineBuilders.runScoped(
                    AppAutoPartialBlock(
                        store = store,
                        id = id,
                        completion = null,
                    ),
                )
                // Stays suspended until the caller cancels.
                awaitCancellation()
            }
            return
        } finally {
            // This is also reached when cancellation ends awaitCancellation or when runScoped
            // throws.
            ReleasePromoVideoAction.INSTANCE()
        }
    }
}
