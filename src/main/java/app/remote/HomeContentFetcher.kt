/*
 * Fetches the home and tutorial payloads, each only after the session check returns without
 * throwing, running the request through executeWithRetry and returning its data through
 * requireData.
 */
package app.remote

import app.network.ValmetiaNetwork
import app.io.closeable.requireData
import app.io.closeable.unwrapResult

internal class HomeContentFetcher(
    private val repository: AuthRepository,
) {
    suspend fun fetch(): HomeResponseDto {
        repository.ensureSessionSafely().unwrapResult()
        return ValmetiaNetwork.executeWithRetry {
            // createSingleAttempt runs inside the retried block, so each attempt builds its own
            // client.
            ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchHome()
        }.requireData()
    }

    suspend fun fetchTutorial(): TutorialResponseDto {
        repository.ensureSessionSafely().unwrapResult()
        return ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchTutorial()
        }.requireData()
    }
}
