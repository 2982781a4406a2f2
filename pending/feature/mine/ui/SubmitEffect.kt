/*
 * Applies one login action to the shared step and SMS-request states, reading each callback from
 * its State holder at call time so the latest lambda runs.
 */
package feature.mine.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import common.LoginController

internal class SubmitEffect(
    private val action: LoginAction,
    private val loginController: LoginController,
    private val step: MutableState<LoginStep>,
    private val onSubmit: State<kotlin.Function4<String, String, Long, KeyLabelContent, kotlin.Unit>>,
    private val smsRequested: MutableState<Boolean>,
    private val onClose: State<kotlin.Function0<kotlin.Unit>>,
    private val canResend: State<kotlin.Function0<kotlin.Boolean>>,
    private val onResend: State<kotlin.Function0<kotlin.Unit>>,
) {
    suspend fun run() {
        when (val current = action) {
            is SubmitLogin -> {
                // The step becomes SUBMITTING before the callback runs; the KeyLabelContent passed
                // with it later verifies this action's request id.
                step.value = LoginStep.SUBMITTING
                onSubmit.value(current.phone, current.code, current.requestId, KeyLabelContent(loginController, current))
            }
            RequestSms -> {
                smsRequested.value = true
                step.value = LoginStep.SMS
            }
            CloseLogin -> onClose.value()
            RetrySms -> {
                // A resend is ignored unless the check passes, and the controller is reset before
                // the SMS step is shown again.
                if (canResend.value()) {
                    loginController.reset()
                    smsRequested.value = true
                    step.value = LoginStep.SMS
                    onResend.value()
                }
            }
        }
    }
}
