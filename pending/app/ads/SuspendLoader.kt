/*
 * Runs a LoadAdContinuation for the in-flight request within the manager's workContext.
 */
package app.ads

import kotlinx.coroutines.withContext

private suspend fun SuspendLoader(
    manager: AdManager,
    source: InFlightLoad,
) = withContext(
    manager.api.dispatchers.workContext,
    LoadAdContinuation(
        manager.api,
        source.request,
    )
)
