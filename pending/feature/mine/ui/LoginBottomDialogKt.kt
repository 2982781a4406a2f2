package feature.mine.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.valmetia.newime.feature.mine.MinePageViewModel
import app.ui2.AppDialog
import ui3.InputUiState

@Composable
fun LoginFullScreenRoute(
    onDismiss: () -> Unit,
    onLoginSuccess: (Any?) -> Unit,
    onOpenDocument: (Any?, Any?) -> Unit,
    inputState: InputUiState,
    model: MinePageViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED; the State itself is passed down.
    val state = model.uiState.collectAsStateWithLifecycle()
    // The route and the dialog share one dismiss path that refreshes the model before onDismiss.
    val onBack = remember(model, inputState, onDismiss) {
        {
            model.refreshAfterLogin(inputState)
            onDismiss()
        }
    }
    AppDialog.showFullScreenDialog(onBack, null) {
        WechatLoginRoute(state, model, onBack, onLoginSuccess, onOpenDocument, inputState)
    }
}
