package app.ads

private class ConsentCollectCoroutine(
    private val repository: InFlightLoad,
    private val viewModel: AdManager
) {
    suspend fun run() {
        // The in-flight entry is removed only inside viewModel.withLock.
        viewModel.withLock(RemoveInFlightLambda(repository, viewModel))
    }
}
