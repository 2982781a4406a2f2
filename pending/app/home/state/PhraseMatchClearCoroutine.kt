/*
 * When a pending skin trial id equals the selected keyboard skin id, clears the view model's
 * pending skin id and calls onDone.
 */
package app.home.state

import androidx.compose.runtime.State
import com.valmetia.newime.feature.home.HomeViewModel

internal suspend fun phraseMatchClearCoroutine(
    viewModel: HomeViewModel,
    onDone: () -> Unit,
    phraseState: State<HomeUiState>
) {
    val s = phraseState.value
    if (s.pendingSkinTrialId != null && s.pendingSkinTrialId == s.selectedKeyboardSkinId) {
        viewModel.pendingSkinId.value = null
        onDone()
    }
}
