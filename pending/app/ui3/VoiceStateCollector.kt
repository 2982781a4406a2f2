/*
 * Forwards each distinct voiceState value from the activity's view model to a
 * MutableStateFlowCollector for one session. When collection ends for any reason, it resets the
 * voice controller only if that session is still the activity's current one.
 */
package app.ui3

import com.valmetia.newime.app.MainActivity
import kotlinx.coroutines.flow.distinctUntilChanged

internal class VoiceStateCollector(
    private val activity: MainActivity,
    private val sessionId: Long,
) {
    suspend fun run() {
        try {
            MutableIntCallableStatement(
                activity.viewModel().voiceState,
                2,
            )
                .distinctUntilChanged()
                .collect(MutableStateFlowCollector(activity, sessionId))
        } finally {
            if (activity.voiceSessionId == sessionId) {
                activity.voiceController().reset()
            }
        }
    }
}
