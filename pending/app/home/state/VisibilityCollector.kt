/*
 * Asks the user refresh loader to refresh for the Visible preload phase, suspending until it
 * returns.
 */
package app.home.state

import image.cache.PreloadPhase
import com.valmetia.newime.feature.home.HomeViewModel

internal class VisibilityCollector(private val viewModel: HomeViewModel) {
    suspend fun collect() {
        viewModel.repository.userRefreshLoader.refresh(PreloadPhase.Visible)
    }
}
