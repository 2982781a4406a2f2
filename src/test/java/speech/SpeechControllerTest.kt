/*
 * Tests SpeechController on Robolectric's shadow TextToSpeech, with no backend. Each test gets a
 * new controller after the default locale is marked available. A request answers at once with a
 * BridgeMessage and later reports its end through a callback that takes true or false. bindEngine
 * plays the platform service finishing its binding, by running the last shadow engine's init
 * listener with SUCCESS.
 */
package speech

import android.app.Application
import android.speech.tts.TextToSpeech
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeechControllerTest {
    private lateinit var controller: SpeechController

    @Before
    fun createController() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        controller = SpeechController(RuntimeEnvironment.getApplication())
    }

    // The platform's speech service finishes binding.
    private fun bindEngine() =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

    private fun lastSpoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @Test
    fun readAloudSpeaksTheTextThroughTextToSpeech() {
        bindEngine()
        var finished: Boolean? = null
        val result = controller.request(SpeechIntent(FeedbackType.MANUAL_READING, "你好，世界")) { finished = it }
        assertEquals(BridgeMessage.ACCEPTED, result)
        assertEquals("你好，世界", lastSpoken())
        // The finish callback and the return to IDLE are checked only after the main looper has
        // run its pending work.
        ShadowLooper.idleMainLooper()
        assertEquals(true, finished)
        assertEquals(SpeechState.IDLE, controller.state.value.state)
    }

    @Test
    fun aLessUrgentRequestWaitsAndAMoreUrgentOneInterrupts() {
        bindEngine()
        var first: Boolean? = null
        controller.request(SpeechIntent(FeedbackType.POINT_READING, "first")) { first = it }
        // While POINT_READING speaks, IME_FEEDBACK is QUEUED behind it. MANUAL_READING is ACCEPTED
        // at once and cuts off the first reading, whose callback gets false.
        assertEquals(BridgeMessage.QUEUED, controller.request(SpeechIntent(FeedbackType.IME_FEEDBACK, "typed"), null))
        assertEquals(BridgeMessage.ACCEPTED, controller.request(SpeechIntent(FeedbackType.MANUAL_READING, "second"), null))
        assertEquals(false, first)
        assertEquals("second", lastSpoken())
    }

    @Test
    fun blankTextAndSuspensionAreRejected() {
        bindEngine()
        var heard: Boolean? = null
        assertEquals(BridgeMessage.REJECTED_INVALID, controller.request(SpeechIntent(FeedbackType.MANUAL_READING, " ")) { heard = it })
        assertEquals(false, heard)
        // A suspension ending at Long.MAX_VALUE lies past any current time, so the next request is
        // refused.
        controller.suspendedUntil = Long.MAX_VALUE
        assertEquals(BridgeMessage.REJECTED_SUSPENDED, controller.request(SpeechIntent(FeedbackType.MANUAL_READING, "x"), null))
    }

    @Test
    fun aRequestWaitingOnAnEngineThatNeverStartsFails() {
        var heard: Boolean? = null
        // Without bindEngine the engine never initialises, so the request waits. Advancing the
        // looper by START_TIMEOUT_MILLIS fails it with false and leaves the controller
        // UNAVAILABLE.
        assertEquals(BridgeMessage.QUEUED, controller.request(SpeechIntent(FeedbackType.MANUAL_READING, "x")) { heard = it })
        ShadowLooper.idleMainLooper(SpeechSessionManager.START_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        assertEquals(false, heard)
        assertEquals(SpeechState.UNAVAILABLE, controller.state.value.state)
    }

    @Test
    fun revokingTheCloudConsentDropsTheReadingsAskedForWithTheCloudVoice() {
        controller.setProfile(SpeechProfile("cloud:en_us", 1.0f, cloudConsentAccepted = true))
        var heard: Boolean? = null
        assertEquals(BridgeMessage.QUEUED, controller.request(SpeechIntent(FeedbackType.MANUAL_READING, "cloud")) { heard = it })
        // Withdrawing the consent ends the waiting cloud reading with false. Binding the platform
        // engine afterwards speaks nothing, so the reading was not handed over to it.
        controller.setProfile(SpeechProfile("cloud:en_us", 1.0f, cloudConsentAccepted = false))
        assertEquals(false, heard)
        bindEngine()
        assertEquals(null, lastSpoken())
    }
}
