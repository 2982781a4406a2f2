/*
 * Sets the profile refresh loader's preload phase to Visible; TutorialHideEffect resets it to
 * null.
 */
package app.tutorial

import app.remote.updatePreloadPhase
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import image.cache.PreloadPhase

internal suspend fun TutorialViewModel.TutorialShowEffect() {
    updatePreloadPhase(dataCache.profileRefreshLoader, PreloadPhase.Visible)
}
