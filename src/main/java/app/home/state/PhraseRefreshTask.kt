/*
 * Forces a phrase repository refresh for the Visible preload phase.
 */
package app.home.state

import com.valmetia.newime.feature.home.HomeViewModel
import image.cache.PreloadPhase

internal suspend fun HomeViewModel.refreshPhrases() {
    phraseRepository.refresh(PreloadPhase.Visible, forceRefresh = true)
}
