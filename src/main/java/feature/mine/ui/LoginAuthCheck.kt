/*
 * Decides how the login page signs in: after a status check it starts one-click authorization or
 * switches to the SMS code login. It acts only while `stage` is PREPARING, the SMS fallback is not
 * chosen, and no agreement web view is open. It checks these conditions again after the suspending
 * status call. The outcome is written into the shared `stage` and `useSmsLoginFallback` states.
 * Callbacks are read through `State` wrappers, so the latest lambda is invoked.
 */
package feature.mine.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.config2.AgreementRepository
import kotlinx.coroutines.CoroutineScope
import app.ui3.MainThreadHelper

suspend fun LoginAuthCheck(isOpenWebViewAgreement: Boolean, loginService: MainThreadHelper, stage: MutableState<LoginPhase>, useSmsLoginFallback: MutableState<Boolean>, consumeFallback: State<() -> Unit>, coroutineScope: CoroutineScope, onTokens: State<(String, String, Long) -> Unit>, onDismiss: State<() -> Unit>, onCancel: State<() -> Boolean>) {
    if (stage.value == LoginPhase.PREPARING &&!useSmsLoginFallback.value&& !isOpenWebViewAgreement) {
        // Suspends while the helper checks the session type, passing 3_000 as the delay.
        val sessionType = loginService.checkStatusAfterDelay(3_000)
        // The page may have moved on or chosen SMS during the wait, so a stale result must not
        // overwrite it.
        if (stage.value != LoginPhase.PREPARING || useSmsLoginFallback.value) return

        when (sessionType) {
            SessionType.ONLY_LTE -> {
                // 两份协议都找到才进入一键登录授权，否则退回短信登录
                val userProtocol = AgreementRepository.findDocument("《用户协议》")
                // The privacy policy is looked up only when the user agreement was found.
                val privacyPolicy =if (userProtocol == null) null else AgreementRepository.findDocument("《隐私政策》")
                // The pair holds the user agreement URL first and the privacy policy URL second.
                val agreementText= if (!((userProtocol == null) || (privacyPolicy == null))) Pair(userProtocol.url, privacyPolicy.url) else null

                if (agreementText == null) {
                    useSmsLoginFallback.value = true
                    stage.value = LoginPhase.SMS
                    consumeFallback.value()
                }else{
                    stage.value = LoginPhase.AUTHORIZING
                    loginService.runOnMainThread {
                        // The callback gets a nullable token pair and a generation number, and the
                        // generation is forwarded with both tokens.
                        loginService.startOneClickLogin(agreementText) { tokens, generation ->
                            // A credential is sent to the server; without one the page goes to the SMS login.
                            if (tokens != null) {
                                stage.value = LoginPhase.SUBMITTING
                                onTokens.value(tokens.first, tokens.second, generation)
                            } else {
                                useSmsLoginFallback.value = true
                                stage.value = LoginPhase.SMS
                                consumeFallback.value()
                            }
                        }
                    }}

            }

            SessionType.NO_SIM_OR_DATA -> {
                // Unlike the other SMS fallbacks, this branch does not invoke `consumeFallback`.
                useSmsLoginFallback.value= true
                stage.value = LoginPhase.SMS
            }

            SessionType.UNSUPPORTED -> {
                useSmsLoginFallback.value= true
                stage.value = LoginPhase.SMS
                consumeFallback.value()
            }
        }
    }
}
