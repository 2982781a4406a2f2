package app.ui3

import app.home.state.HomeStateFlow
import com.valmetia.newime.app.ValmetiaNewApplication

class SessionCollectCoroutine(
    private val application: ValmetiaNewApplication,
    private val typingSpeedHistoryJson: kotlin.jvm.internal.F,
) {
    suspend operator fun invoke() {
        val session = application.getVoiceRuntime().stateFlow()
        // Suspends for as long as the state flow keeps emitting.
        J3.n.l(HomeStateFlow(session, 5)).collect(VoiceSettingsCollector(typingSpeedHistoryJson, application, 1))
    }
}
