package app.ui3

import app.start.Screens
import android.speech.tts.TextToSpeech
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** The app repairs the chosen speech voice against the voices on offer (VoiceSettingsCollector kind 0, started with the app's runtime). */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsRepairTest {
    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication

    private fun waitFor(condition: () -> Boolean) =
        Screens.await(400, pauseMillis = 25, describe = { "timed out; settings ${application.userSettingsRepository.settings.value.speechVoiceId}, speech ${application.speechEngine.state.value}" }, condition = condition)

    @Test
    fun withoutThePrivacyAgreementACloudVoiceFallsBackToTheSystemVoice() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        application.userSettingsRepository.update({ putString("speech_voice", "cloud:en_us") }) { it.copy(speechVoiceId = "cloud:en_us") }
        // The voice service has answered: it offers no cloud voice.
        application.voiceRefreshFlow.value = VoiceConfigUnavailable
        application.startMainRuntime()
        // The platform's speech service finishes binding, so the system voice is on offer.
        waitFor { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        waitFor { application.userSettingsRepository.settings.value.speechVoiceId == "system:default" }
        assertEquals("system:default", application.speechEngine.profileCache.voiceId)
    }
}
