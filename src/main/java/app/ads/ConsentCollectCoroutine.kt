package app.ads

internal class ConsentCollectCoroutine(
    private val repository: InFlightLoad,
    private val viewModel: AdManager
) {
    suspend operator fun invoke() {
        // The in-flight entry is removed only inside viewModel.withLock.
        viewModel.withLock {
            val placement = repository.request.placement
            val current = viewModel.activeShows[placement]
            // Only drop the entry if it still belongs to the same request generation.
            if (current != null && current.request.generation == repository.request.generation) {
                viewModel.activeShows.remove(placement)
                current.completion.complete(AdLoadCanceled)
                viewModel.setPlacementState(placement, Idle)
            }
        }
    }
}
