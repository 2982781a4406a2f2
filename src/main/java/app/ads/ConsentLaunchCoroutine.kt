/*
 * Runs one ad load for an in-flight request and races it against the request's shared completion.
 * The load runs on the SDK dispatcher under the request's timeout. If the shared completion wins,
 * the local attempt is cancelled and that outcome is returned. Otherwise AdLoadHandler handles the
 * result under the manager's lock.
 */
package app.ads

import app.ime.util2.trimToMaxLength
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class ConsentLaunchCoroutine(
    private val repository: InFlightLoad,
    private val viewModel: AdManager,
    private val uiState: AdRequestContext
) {
    suspend operator fun invoke(): LoadOutcome2 = coroutineScope {
        val attempt = async {
            try {
                val result: AdLoadOutcome = withTimeout(repository.request.timeoutMillis) {
                    withContext(viewModel.api.dispatchers.sdk) { viewModel.api.load(repository.request) }
                }

                SuccessWrapper(result)
            } catch (timeout: TimeoutCancellationException) {
                CacheValue
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Throwable) {
                SuccessWrapper(FailedWithCode(trimToMaxLength(throwable.message)))
            }
        }

        // Resolves with whichever completes first: the shared in-flight load or this attempt.
        select<LoadOutcome2> {
            repository.completion.onAwait { outcome ->
                attempt.cancel()
                outcome
            }

            attempt.onAwait { result ->
                viewModel.withLock { AdLoadHandler(viewModel, repository, result, uiState).invoke() }
            }
        }
    }
}
