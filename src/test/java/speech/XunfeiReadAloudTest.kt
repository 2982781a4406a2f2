package speech

import app.start.Screens
import app.remote.BackendSupport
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
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Xunfei read-aloud: when the voice-reading service issues a Xunfei grant (a signed web-socket
 * URL), the speech controller's cloud engine is SpeechManager, which reads through the Xunfei TTS
 * socket (the local backend's, with espeak-ng) and plays the PCM; a refused grant is renewed at once.
 */
@RunWith(RobolectricTestRunner::class)
class XunfeiReadAloudTest {
    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
    private lateinit var server: LocalBackend
    private val played = AtomicInteger()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played.addAndGet(data.size) }

    @Before
    fun fetchTheXunfeiGrant() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        ShadowAudioTrack.addAudioDataListener(listener)
        server = LocalBackend.startDefault()
        server.readingService = "XFYUN_IAT"
        BackendSupport.wireNetwork(application)
        application.startMainRuntime()
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        application.startPrivacyRuntime()
        waitFor { application.speechEngine.state.value.cloudState == ImeInitState.READY }
        application.userSettingsRepository.update({ putString("speech_voice", "cloud:en_us").putBoolean("cloud_speech_consent", true) }) {
            it.copy(speechVoiceId = "cloud:en_us", cloudSpeechConsentAccepted = true)
        }
    }

    @After
    fun tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener)
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) =
        Screens.await(800, pauseMillis = 25, describe = { "timed out; voice service ${application.voiceRefreshFlow.value}, speech ${application.speechEngine.state.value}" }, condition = condition)

    private fun read(text: String): Boolean? {
        var outcome: Boolean? = null
        application.speechEngine.request(SpeechIntent(FeedbackType.MANUAL_READING, text), { outcome = it })
        waitFor { outcome != null }
        return outcome
    }

    @Test
    fun aXunfeiVoiceReadsThroughTheXunfeiSocket() {
        assertTrue(application.speechEngine.manager.cloudEngine.provider is SpeechManager)
        assertEquals(true, read("Hello from Xunfei"))
        // More than half a second of 16 kHz 16-bit audio was played, and the platform engine said nothing.
        assertTrue("played ${played.get()} bytes", played.get() > 16_000)
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText })
    }

    @Test
    fun aSecondStartOfTheXunfeiEngineIsRefusedAndLeavesItReady() {
        val engine = application.speechEngine.manager.cloudEngine.provider as SpeechManager
        assertEquals(AcceptResult.REJECTED, engine.createStream { })
        assertEquals(ManagerState.READY, engine.state)
    }

    @Test
    fun aRefusedGrantIsRenewedAndTheNextReadGoesThroughXunfeiAgain() {
        // A restarted server knows none of the keys it issued before, so the handshake is refused.
        server.stop()
        server = LocalBackend.startDefault()
        server.readingService = "XFYUN_IAT"
        val refused = application.speechEngine.manager.cloudEngine.provider
        assertEquals(false, read("Hello"))
        assertEquals(0, played.get())

        // The refusal asks the server for a new grant at once, and a new Xunfei engine reads with it.
        waitFor {
            val engine = application.speechEngine.manager.cloudEngine
            engine.provider is SpeechManager && engine.provider !== refused && engine.state == ImeInitState.READY
        }
        assertEquals(1L, application.speechEngine.state.value.cloudAuthorizationRefreshSequence)
        assertEquals(true, read("Hello again"))
        assertTrue("played ${played.get()} bytes", played.get() > 16_000)
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText })
    }
}
