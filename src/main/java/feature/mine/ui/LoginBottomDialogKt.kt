package feature.mine.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.valmetia.newime.feature.mine.MinePageViewModel
import app.ui2.AnnouncementDialogs
import app.ui2.AppFeedbackHost
import app.ui2.AppFullScreenDialog
import app.ui2.AppMessageHost
import app.ui3.MainThreadHelper
import login.OneClickLoginScreen

@Composable
fun LoginFullScreenRoute(
    onDismiss: () -> Unit,
    onLoginSuccess: (Any?) -> Unit,
    onOpenDocument: (String, String) -> Unit,
    inputState: MainThreadHelper,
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
    // The dialog's own feedback host, as the member overlay has one: its messages show over the dialog's window.
    AppFullScreenDialog(onBack) {
        AppFeedbackHost { WechatLoginRoute(state, model, onBack, onLoginSuccess, onOpenDocument, inputState) }
    }
}

/**
 * The dialog's login: one-click login first, the SMS code login as its fallback (as the login page
 * has it); a committed login is handed to onLoginSuccess once, then the request is finished.
 */
@Composable
private fun WechatLoginRoute(
    state: State<MinePageUiState>,
    model: MinePageViewModel,
    onBack: () -> Unit,
    onLoginSuccess: (Any?) -> Unit,
    onOpenDocument: (String, String) -> Unit,
    launcher: MainThreadHelper,
) {
    val login = state.value.login
    // The login's messages (code sent, a wrong code, a bad number), as the login page shows them.
    AppMessageHost(state.value.actionMessage, model::consumeActionMessage)
    LaunchedEffect(login.loginSuccessEventId) {
        val eventId = login.loginSuccessEventId
        if (eventId != null && login.authenticationCommitted) {
            onLoginSuccess(state.value.session)
            model.finishRequest(eventId)
        }
    }
    OneClickLoginScreen(
        launcher,
        login.oneClickFallbackEventId,
        login.oneClickRequestActive,
        login.oneClickConfigurationGeneration,
        model::endPendingRequest,
        { token, accessCode, generation -> model.commitSession(token, accessCode, generation) { save -> launcher.repository.runWithLock(generation, save) } },
        model::cancelRequest,
        { model.submitRequest(null) },
        onBack,
        {},
    ) {
        AnnouncementDialogs.ShowAnnouncementDialog("dialog.login.sms", "登录账号", "输入手机号和验证码，阅读协议后登录，或关闭返回", false)
        LoginPage(
            onBack,
            onOpenDocument,
            login,
            model::submitLogin,
            model::loginWithSmsCode,
            model::setPhone,
            model::setCode,
            model::setAgreementChecked,
            Modifier,
        )
    }
}
