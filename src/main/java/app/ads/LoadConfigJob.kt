/*
 * Runs InitializeCoroutine for the tag on the API's IO dispatcher and returns the outcome it
 * gives.
 */
package app.ads

import kotlinx.coroutines.withContext

internal suspend fun LoadConfigJob(repository: app.ads.AdManager, tag: String): LoadOutcome =
    withContext(repository.api.dispatchers.io) {
        InitializeCoroutine(tag, repository.api)
    }
