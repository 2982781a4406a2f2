/*
 * Forwards each session the auth repository emits to the view model; run suspends for as long as
 * collection continues.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.CoroutineScope

class ObserveSessionEffect(private val viewModel: MinePageViewModel) {
    suspend fun run(scope: CoroutineScope) { viewModel.authRepository.sessionState.collect { session -> viewModel.onSessionStateChanged(session) } }
}
