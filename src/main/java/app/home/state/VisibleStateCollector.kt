/*
 * Refreshes phrase data for the Visible preload phase without forcing a reload, suspending until
 * the repository returns.
 */
package app.home.state

import image.cache.PreloadPhase
import com.valmetia.newime.feature.home.HomeViewModel

internal class VisibleStateCollector(private val viewModel: HomeViewModel) {
    suspend fun collect() {
        viewModel.phraseRepository.refresh(phase = PreloadPhase.Visible, forceRefresh = false)
    }
}
