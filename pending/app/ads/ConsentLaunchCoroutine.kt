package app.ads

import app.ime.util2.trimToMaxLength
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeout

private class ConsentLaunchCoroutine(
    private val repository: InFlightLoad,
    private val viewModel: AdManager,
    private val uiState: AdRequestContext
) {
    suspend fun run(value: CoroutineScope): Any? {
        val attempt = value.async {
            try {
                val result: AdLoadResult = withTimeout(
                    repository.request.timeoutMillis,
                    SuspendLoader(repository, viewModel),
                )

                LoadFinished(result)
            } catch (timeout: TimeoutCancellationException) {
                LoadTimedOut
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Throwable) {
                LoadFinished(LoadFailed(throwable.message.trimToMaxLength()))
            }
        }

        // Resolves with whichever completes first: the shared in-flight load or this attempt.
        val selectResult = select<Any?> {
            repository.completion.onAwait(CancelScopeLambda(attempt))

            attempt.onAwait(SuspendWorker(repository, viewModel, uiState))
        }

        return selectResult
    }
}
