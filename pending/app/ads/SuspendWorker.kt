/*
 * Hands an AdLoadHandler for this outcome and context to withLock.
 */
package app.ads

private suspend fun SuspendWorker(
    value: LoadOutcome2,
    repository: AdManager,
    source: InFlightLoad,
    options: AdRequestContext,
) = repository.withLock(
    AdLoadHandler(repository, source, value, options)
)
