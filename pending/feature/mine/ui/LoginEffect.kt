/*
 * Acts only on the "login" action when the current result carries a user id: it tells the view
 * model which user logged in and then calls the success callback, and otherwise does nothing.
 */
package feature.mine.ui

import androidx.compose.runtime.State
import com.valmetia.newime.feature.mine.MinePageViewModel

internal class LoginEffect(
    private val action: String,
    private val viewModel: MinePageViewModel,
    private val onSuccess: kotlin.Function0<kotlin.Unit>,
    private val stateRef: State<MineScreenState>,
) {
    suspend fun run() {
        if (action != "login") return
        stateRef.value.loginResult.userId?.let { userId ->
            viewModel.onLoggedIn(userId)
            onSuccess()
        }
    }
}
