/*
 * Before each test, the default locale is registered with the shadow TextToSpeech, and a listener
 * adds every AudioTrack buffer's size to played. A LocalBackend is started, the main and privacy
 * runtimes are started with the agreement accepted, and setup waits until the cloud state is
 * READY. A voice is chosen through the real voice page (pickOnTheVoicePage) or written straight
 * into the settings (chooseVoice). read() submits a manual reading and waits for its callback.
 * Cloud playback is judged by the bytes in played, and the platform engine by the shadow's last
 * spoken text.
 */
package speech

import app.start.Screens
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.config2.NordeVexAppConfig
import app.ime.util.ValmetiaNewTheme
import app.ui3.IdleLauncher
import com.valmetia.newime.app.AppNavGraph
import org.robolectric.Robolectric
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
    /**
     * The listener is registered on ShadowAudioTrack as a whole, so it counts audio written to any
     * track.
     */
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
        // Each test starts only once the cloud engine reports READY.
        waitFor { application.speechEngine.state.value.cloudState == ImeInitState.READY }
    }

    @After
    fun tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener)
        // This frees the loopback port for the next test's startDefault, which would otherwise
        // retry a busy port up to 240 times, 500 ms apart, about two minutes.
        server.stop()
    }

    /**
     * On a timeout, the failure message shows the voice service's flow value and the speech
     * engine's state.
     */
    private fun waitFor(condition: () -> Boolean) =
        Screens.await(800, pauseMillis = 25, describe = { "timed out; voice service ${application.voiceRefreshFlow.value}, speech ${application.speechEngine.state.value}" }, condition = condition)

    /** The voice settings page, where the user picks a speaker by its name. */
    private fun pickOnTheVoicePage(name: String) {
        // A bare ComponentActivity hosts the app's navigation graph started at the settings/voice
        // route, so the real voice page is shown.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                val navController = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(navController, "settings/voice") {
                    AppNavGraph(
                        navController, application, application.userSettingsRepository, application.userSettingsRepository.settings.value,
                        IdleLauncher(scope), {}, {}, {}, {}, NordeVexAppConfig(), NordeVexAppConfig().setupCopy, onOpenMember = {},
                    )
                }
            }
        }
        fun nodes(view: View): List<SemanticsNode> {
            fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
            if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
            return if (view is ViewGroup) (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) } else emptyList()
        }
        // The node carrying the text is often not the clickable one, so this climbs parents until
        // a node has OnClick, giving null past the root.
        fun clickable(node: SemanticsNode?): SemanticsNode? = node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val root = activity.window.decorView
        var card: SemanticsNode? = null
        waitFor {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            // The name is compared with the node's Text pieces joined with no separator, for
            // example "English" for the en_us speaker.
            card = clickable(nodes(root).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == name })
            card != null
        }
        // This runs the card's click action directly, then drains the main looper so the choice is
        // stored before the caller reads the settings.
        card!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    private fun chooseVoice(voiceId: String, cloudConsent: Boolean) {
        val settings = application.userSettingsRepository
        settings.update({ putString("speech_voice", voiceId).putBoolean("cloud_speech_consent", cloudConsent) }) {
            it.copy(speechVoiceId = voiceId, cloudSpeechConsentAccepted = cloudConsent)
        }
    }

    private fun read(text: String): Boolean? {
        var outcome: Boolean? = null
        // outcome stays null until the controller calls back with true or false, which is what
        // waitFor polls for.
        application.speechEngine.request(SpeechIntent(FeedbackType.MANUAL_READING, text), { outcome = it })
        waitFor { outcome != null }
        return outcome
    }

    @Test
    fun aCloudVoiceReadsThroughTheCloudService() {
        val config = (application.voiceRefreshFlow.value as ReadyState).config
        // These are the backend's voiceCode values, in the order of their sortOrder, 1 then 2.
        assertEquals(listOf("cmn", "en_us"), config.speakers.map { it.id })
        // The speaker is picked on the voice page, where the cloud voices join the system one; the agreement accepted is the consent.
        pickOnTheVoicePage("English")
        assertEquals("cloud:en_us", application.userSettingsRepository.settings.value.speechVoiceId)

        assertEquals(true, read("Hello from the cloud"))
        // More than half a second of 24 kHz 16-bit audio was played, and the platform engine said nothing.
        assertTrue("played ${played.get()} bytes", played.get() > 24_000)
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText })
    }

    @Test
    fun aCloudConsentWithdrawnAndGivenAgainReadsThroughTheCloudServiceAgain() {
        chooseVoice("cloud:en_us", cloudConsent = true)
        assertEquals(true, read("Hello from the cloud"))
        // Withdrawn: the cloud engine is taken out (the next reading's profile tells the controller).
        chooseVoice("cloud:en_us", cloudConsent = false)
        // setProfile hands the controller a profile built from the updated settings without
        // waiting for a reading. The wait then confirms the cloud engine has left READY.
        application.speechEngine.setProfile(app.ui3.ImeUtils.speechProfileOf(application.userSettingsRepository.settings.value))
        waitFor { application.speechEngine.state.value.cloudState != ImeInitState.READY }
        // Given again: the service's configuration, still the same, makes a cloud engine again.
        chooseVoice("cloud:en_us", cloudConsent = true)
        played.set(0)
        assertEquals(true, read("Hello again"))
        assertTrue("played ${played.get()} bytes", played.get() > 24_000)
    }

    @Test
    fun withoutTheCloudConsentTheSystemVoiceReads() {
        chooseVoice("cloud:en_us", cloudConsent = false)
        application.speechEngine.request(SpeechIntent(FeedbackType.MANUAL_READING, "Hello"), null)
        ShadowLooper.idleMainLooper()
        // The shadow engine does not report initialisation on its own, so the test calls its init
        // listener with SUCCESS. The idle before lets the engine be created, and the idle after
        // lets the waiting text be spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()

        assertEquals("Hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertEquals(0, played.get())
    }
}
