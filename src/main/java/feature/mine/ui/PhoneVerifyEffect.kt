/*
 * Waits until the controller's store emits exactly delayMillis, then, if validation passes, resets
 * the controller, shows the dialog, switches the phase to SMS and calls onSent.
 */
package feature.mine.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.ui3.MainThreadHelper
import kotlinx.coroutines.flow.first

class PhoneVerifyEffect(private val delayMillis: Long?, private val enabled: Boolean, private val controller: MainThreadHelper, private val validator: State<() -> Boolean>, private val showDialog: MutableState<Boolean>, private val channel: MutableState<LoginPhase>, private val onSent: State<() -> Unit>) {
    suspend fun run() {
        if (!enabled || delayMillis == null) return
        controller.store.first { it == delayMillis }
        // Reading the State values here picks up the latest lambdas.
        if (validator.value()) { controller.reset(); showDialog.value = true; channel.value = LoginPhase.SMS; onSent.value() }
    }
}
