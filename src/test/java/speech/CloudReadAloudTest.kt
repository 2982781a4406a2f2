package speech

import android.speech.tts.TextToSpeech
import app.remote.BackendSupport
import app.ui3.ReadyState
import backend.LocalBackend
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Cloud read-aloud: once the privacy agreement is accepted the app fetches the voice-reading
 * service's configuration from the backend (VoiceConfigRefresher), which makes CloudTtsEngine the
 * speech controller's cloud engine; with a cloud voice and the cloud consent chosen, a reading is
 * synthesised by the TTS endpoint (the local backend's, with espeak-ng) and played as PCM.
 */
@RunWith(RobolectricTestRunner::class)
class CloudReadAloudTest {
    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
    private lateinit var server: LocalBackend
    private val played = AtomicInteger()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played.addAndGet(data.size) }

    @Before
    fun agreeAndFetchTheVoiceService() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        ShadowAudioTrack.addAudioDataListener(listener)
        server = LocalBackend.startDefault()
        BackendSupport.wireNetwork(application)
        application.startMainRuntime()
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        application.startPrivacyRuntime()
        waitFor { application.speechEngine.state.value.cloudState == ImeInitState.READY }
    }

    @After
    fun tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener)
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(800) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        error("timed out; voice service ${application.voiceRefreshFlow.value}, speech ${application.speechEngine.state.value}")
    }

    private fun chooseVoice(voiceId: String, cloudConsent: Boolean) {
        val settings = application.userSettingsRepository
        settings.update({ putString("speech_voice", voiceId).putBoolean("cloud_speech_consent", cloudConsent) }) {
            it.copy(speechVoiceId = voiceId, cloudSpeechConsentAccepted = cloudConsent)
        }
    }

    private fun read(text: String): Boolean? {
        var outcome: Boolean? = null
        application.speechEngine.request(SpeechIntent(FeedbackType.MANUAL_READING, text), { outcome = it })
        waitFor { outcome != null }
        return outcome
    }

    @Test
    fun aCloudVoiceReadsThroughTheCloudService() {
        val config = (application.voiceRefreshFlow.value as ReadyState).config
        assertEquals(listOf("cmn", "en_us"), config.speakers.map { it.id })
        chooseVoice("cloud:en_us", cloudConsent = true)

        assertEquals(true, read("Hello from the cloud"))
        // More than half a second of 24 kHz 16-bit audio was played, and the platform engine said nothing.
        assertTrue("played ${played.get()} bytes", played.get() > 24_000)
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText })
    }

    @Test
    fun withoutTheCloudConsentTheSystemVoiceReads() {
        chooseVoice("cloud:en_us", cloudConsent = false)
        application.speechEngine.request(SpeechIntent(FeedbackType.MANUAL_READING, "Hello"), null)
        ShadowLooper.idleMainLooper()
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()

        assertEquals("Hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertEquals(0, played.get())
    }
}
