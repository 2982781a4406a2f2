/*
 * For each uiState emission, copies this placement's readiness entry into readyState and sets
 * showState to whether that entry is non-null.
 */
package app.ads

import androidx.compose.runtime.MutableState

private class AdStateCollector(
    private val viewModel: AdController,
    private val placement: AdPlacement,
    private val showState: MutableState<Boolean>,
    private val readyState: MutableState<AdPlacementReadiness?>
) {
    suspend fun collectUiState() {
        viewModel.uiState.collect { state ->
            val current = state.placements[placement]
            readyState.value = current
            showState.value = current != null
        }
    }
}
