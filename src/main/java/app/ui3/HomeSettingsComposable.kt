/*
 * Renders one inline ad from a given controller and ad UI state, with the placement chosen by id
 * when composed.
 */
package app.ui3

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ads.AdController
import app.ads.AdPlacement
import app.ads.AppInlineAd
import app.ads.AppAdUiState

/** Composable ad slot for the home and settings destinations, selected by id. */
internal class HomeSettingsComposable(
    private val state: AdController,
    private val viewData: AppAdUiState,
    private val id: Int,
) {
    @Composable
    operator fun invoke() {
        // Id 0 gives the mine-center banner with no modifier. Every other id gives the image-skin
        // placement with 15 dp of horizontal padding.
        when (id) {
            0 -> AppInlineAd(
                adManager = state,
                placement = AdPlacement.BANNER_MINE_CENTER,
                uiState = viewData,
            )
            else -> AppInlineAd(
                adManager = state,
                placement = AdPlacement.IMAGE_SKIN_PAGE,
                uiState = viewData,
                modifier = Modifier.padding(horizontal = 15.dp),
            )
        }
    }
}
