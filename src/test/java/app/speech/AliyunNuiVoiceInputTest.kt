package app.speech

import android.app.Application
import android.media.AudioRecord
import asr.NuiClient
import com.alibaba.idst.nui.Constants
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

/**
 * Voice input through the Alibaba NUI lane: the microphone (AudioRecord, fed with a phrase that
 * espeak-ng spoke, 16 kHz mono PCM16) → AudioCapture → AliyunNuiCallback → the NUI stand-in, which
 * recognises with pocketsphinx → the session's listener.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AliyunNuiVoiceInputTest {
    private val events = LinkedBlockingQueue<MembershipQuery>()
    private val executor = Executors.newSingleThreadExecutor()
    private val session = SpeechSession(AliyunNuiCredentials("st-test", Long.MAX_VALUE), "device", ComposableLabel.English)

    @After
    fun tearDown() {
        session.close()
        executor.shutdown()
        ShadowAudioRecord.clearSource()
    }

    /** Starts the session the way the app's start step does: listener, engine and audio set, then the three engine steps. */
    private fun start(microphoneClosed: Boolean = false) {
        val nui = NuiClient()
        session.callback = RecognitionListener(ListenerDispatcher(executor) { events.add(it) })
        session.recognizer = nui
        session.audioInput = AudioCapture().also { if (microphoneClosed) it.close() }
        checkResult(nui.engine.initialize(session.nuiCallback, buildSessionConfig(session.label), Constants.LogLevel.LOG_LEVEL_NONE, false), "initialize")
        checkResult(nui.engine.setParams(buildModelConfig(session.mode)), "setParams")
        checkResult(nui.engine.startDialog(Constants.VadMode.TYPE_P2T, "{\"apikey\":\"st-test\"}"), "startDialog")
    }

    private fun received(): List<MembershipQuery> {
        val seen = ArrayList<MembershipQuery>()
        while (true) {
            val event = events.poll(30, TimeUnit.SECONDS) ?: return seen
            seen += event
            if (event is SessionEndEvent || event is ErrorResult) return seen
        }
    }

    @Test
    fun closedMicrophoneEndsTheSessionWithTheVendorCode() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {})
        start(microphoneClosed = true)

        assertEquals(ErrorResult("240052", null, null), received().last())
    }
}
