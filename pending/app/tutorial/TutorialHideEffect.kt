/*
 * Sets the view model's profile refresh loader's preload phase to null.
 */
package app.tutorial

import app.remote.updatePreloadPhase
import com.valmetia.newime.feature.tutorial.TutorialViewModel

internal suspend fun TutorialViewModel.TutorialHideEffect() {
    updatePreloadPhase(dataCache.profileRefreshLoader, null)
}
