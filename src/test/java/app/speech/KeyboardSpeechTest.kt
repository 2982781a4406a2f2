package app.speech

import app.start.Screens
import android.Manifest
import android.media.AudioRecord
import android.speech.tts.TextToSpeech
import android.text.InputType
import java.util.Locale
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowTextToSpeech
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.remote.BackendSupport
import app.ui3.VoiceRecognitionStarter
import backend.LocalBackend
import com.valmetia.newime.app.KeyboardHarness
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.MainActivityTest
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAudioTrack
import speech.ImeInitState
import com.valmetia.newime.app.ValmetiaNewApplication
import com.valmetia.newime.app.VoicePermissionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertNull

/**
 * Speech on the keyboard. Voice input: the voice panel's hold button → the server's voice configuration (the
 * local backend), which picks the vendor lane → the Alibaba NUI lane over a microphone fed with a phrase espeak-ng spoke → the
 * recognised words typed into the field. Read aloud: the broadcast key and typing broadcast speak
 * through the platform's TextToSpeech; once the privacy agreement is accepted, through the cloud voice.
 */
@RunWith(RobolectricTestRunner::class)
class KeyboardSpeechTest : KeyboardHarness() {
    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
    private var server: LocalBackend? = null

    @Before
    fun showKeyboard() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        show()
    }

    @After
    fun tearDown() {
        server?.stop()
        ShadowAudioRecord.clearSource()
    }

    private fun waitFor(condition: () -> Boolean) =
        Screens.await(600, pauseMillis = 25, describe = { "timed out at $position of ${wav.size}; keyboard shows ${labels()}" }, condition = condition)

    /** A finger goes down on (or lifts from) the voice panel's hold button. */
    private fun touchHoldButton(action: Int) {
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("") == "按住说话" }
        val time = SystemClock.uptimeMillis()
        val finger = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER }
        val at = MotionEvent.PointerCoords().apply { x = node.boundsInRoot.center.x; y = node.boundsInRoot.center.y; pressure = 1f; size = 1f }
        val event = MotionEvent.obtain(time, time, action, 1, arrayOf(finger), arrayOf(at), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        root().view.dispatchTouchEvent(event)
        repeat(3) { ShadowLooper.idleMainLooper() }
    }

    private val wav = javaClass.getResourceAsStream("hello_world.wav")!!.readBytes()
    private var position = 44

    /** The app is agreed to and reaches the local backend; the microphone hears the phrase, then ends or stays silent. */
    private fun speakIntoTheMicrophone(endsAfterThePhrase: Boolean) {
        server = LocalBackend.startDefault()
        BackendSupport.wireNetwork(application)
        application.startMainRuntime()
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        application.startPrivacyRuntime()
        waitFor { application.businessApiInitializationActive() }
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                if (position >= wav.size) {
                    if (endsAfterThePhrase) return AudioRecord.ERROR
                    audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                    Thread.sleep(5)
                    return sizeInBytes
                }
                val count = minOf(sizeInBytes, wav.size - position)
                System.arraycopy(wav, position, audioData, offsetInBytes, count)
                position += count
                return count
            }
        })
    }

    @Test
    fun spokenPhraseIsTypedIntoTheField() {
        speakIntoTheMicrophone(endsAfterThePhrase = true)
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        waitFor { field.text.isNotEmpty() && labels().contains("按住说话") }
        touchHoldButton(MotionEvent.ACTION_UP)
        assertEquals("hello world", field.text.toString())
    }

    @Test
    fun theServersConfigurationPicksTheVendorLane() {
        speakIntoTheMicrophone(endsAfterThePhrase = true)
        fun start(config: VoiceRecognitionConfig): AudioState {
            service.voiceSessionGate.acquire(1L)
            return VoiceRecognitionStarter(application, config, ComposableLabel.ChineseMode2, "unavailable", 1L, service).invoke()
        }
        val later = System.currentTimeMillis() + 60_000
        // The AOQ lane is started for an AOQ configuration; its client SDK fails without its native library.
        val relay = listOf(RelayEndpoint(0, "relay.example", 443))
        val aoq = AoqCredentials("fun-asr-realtime", "sid", "token", relay, "fingerprint", "workspace", later)
        assertTrue(start(VoiceRecognitionConfig(InputMode2.ALIYUN_ASR, aliyunAoq = aoq, expiresAtEpochMillis = later)) is FailedResult)
        // An expired configuration leaves no vendor.
        val expired = VoiceRecognitionConfig(InputMode2.ALIYUN_NUI_ASR, aliyunNui = AliyunNuiCredentials("st-key", 1L), expiresAtEpochMillis = 1L)
        assertEquals(UnavailableResult("unavailable"), start(expired))
        val nui = VoiceRecognitionConfig(InputMode2.ALIYUN_NUI_ASR, aliyunNui = AliyunNuiCredentials("st-key", later), expiresAtEpochMillis = later)
        assertEquals(StartedResult, start(nui))
        waitFor { field.text.toString() == "hello world" }
    }

    @Test
    fun withTheXunfeiVendorNamedTheXunfeiLaneHearsTheMicrophoneAndItsErrorReachesTheKeyboard() {
        speakIntoTheMicrophone(endsAfterThePhrase = false)
        server!!.recognitionService = "XFYUN_IAT"
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        // The SparkChain stand-in reports its service unreachable once the lane sends it audio.
        waitFor { labels().contains("语音识别服务暂不可用，请稍后再试") }
        touchHoldButton(MotionEvent.ACTION_UP)
        assertEquals(InputMode2.XUNFEI_ASR, VoiceSessionManager.currentConfig?.activeProvider)
        assertTrue(position > 44)
        assertEquals("", field.text.toString())
    }

    @Test
    fun withTheXunfeiWebApiGrantedTheIatSocketHearsTheMicrophoneAndItsErrorReachesTheKeyboard() {
        speakIntoTheMicrophone(endsAfterThePhrase = false)
        server!!.recognitionService = "XFYUN_IAT_WEBSOCKET"
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        // The IAT web API's stand-in takes the signed socket and answers the first audio frame with the service's failure.
        waitFor { labels().contains("语音识别服务暂不可用，请稍后再试") }
        touchHoldButton(MotionEvent.ACTION_UP)
        assertTrue(VoiceSessionManager.authorization.isValidAt(System.currentTimeMillis()))
        assertTrue(position > 44)
        assertEquals("", field.text.toString())
    }

    @Test
    fun withTheTencentVendorNamedTheTencentSessionReportsItsFailedStart() {
        speakIntoTheMicrophone(endsAfterThePhrase = false)
        server!!.recognitionService = "TENCENT_ASR"
        // The coordinator the Tencent sessions share: a session that refuses early (another vendor, the coordinator
        // still held, no engine built) never claims it. Its worker stays busy until this start has claimed it.
        val coordinator = TencentAsrSession::class.java.getDeclaredField("sharedCoordinator")
            .apply { isAccessible = true }.get(null) as RecognizerExecutor
        val claimed = CountDownLatch(1)
        coordinator.submit(Any()) { claimed.await(10, TimeUnit.SECONDS) }
        thread(isDaemon = true) {
            val until = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
            while (synchronized(coordinator.lock) { coordinator.activeCandidate } == null && System.nanoTime() < until) Thread.sleep(5)
            if (System.nanoTime() < until) claimed.countDown()
        }
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        // TencentAsrSession claims the coordinator and runs its start there, which fails with no AAI client
        // to start; it then gives the coordinator back.
        waitFor { labels().contains("语音识别启动失败，请稍后重试。") }
        touchHoldButton(MotionEvent.ACTION_UP)
        assertEquals(0L, claimed.count)
        assertNull(synchronized(coordinator.lock) { coordinator.activeCandidate })
        assertEquals(InputMode2.TENCENT_ASR, VoiceSessionManager.currentConfig?.activeProvider)
        assertEquals("", field.text.toString())
    }

    @Test
    fun liftingTheFingerEndsTheRecordingAndTheLastSentenceIsTyped() {
        speakIntoTheMicrophone(endsAfterThePhrase = false)
        tap("语音")
        // While the panel records, its wave animates and Robolectric's vsync runs frame after frame (moving the simulated
        // clock on): an idle of the main looper would last until the panel's 60-second countdown ends the recording.
        // With the display's frames held, only the finger's lift can end it.
        ShadowChoreographer.setPaused(true)
        touchHoldButton(MotionEvent.ACTION_DOWN)
        // Past the phrase the microphone hears silence until the finger lifts.
        waitFor { position >= wav.size }
        touchHoldButton(MotionEvent.ACTION_UP)
        waitFor { field.text.isNotEmpty() }
        // The held frames run, so that none is left pending for the next test.
        ShadowChoreographer.setPaused(false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("hello world", field.text.toString())
    }

    @Test
    fun aHoldReleasedWhileTheSessionIsAuthorizedStartsNoRecording() {
        speakIntoTheMicrophone(endsAfterThePhrase = false)
        tap("语音")
        service.runtimeCallbacks.onVoiceInputStart()
        service.runtimeCallbacks.onVoiceInputStop()
        waitFor { service.voiceSessionJob == null }
        ShadowLooper.idleMainLooper()
        assertNull(VoiceSessionManager.session?.let { synchronized(it.lock) { it.activeSlot } })
        assertNull(service.voiceSessionGate.current)
        assertEquals(44, position)
    }

    @Test
    fun voiceInputListensOnlyOnceReadingAloudHasStopped() {
        speakIntoTheMicrophone(endsAfterThePhrase = true)
        // The speech manager is busy elsewhere, so the stop of any reading waits behind it.
        val dispatcher = service.speechController.manager.dispatcher
        val busy = CountDownLatch(1)
        thread(isDaemon = true) { dispatcher.post { busy.await(10, TimeUnit.SECONDS) } }
        waitFor { synchronized(dispatcher.lock) { dispatcher.running } }
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        waitFor { labels().contains("语音识别暂时无法启动，请稍后重新按住说话。") }
        touchHoldButton(MotionEvent.ACTION_UP)
        busy.countDown()
        assertEquals(44, position)
        assertEquals("", field.text.toString())
    }

    /** Holds the space key while the microphone hears the phrase, then silence; the finger stays down. */
    private fun holdSpaceThroughThePhrase() {
        speakIntoTheMicrophone(endsAfterThePhrase = false)
        touchSpace(MotionEvent.ACTION_DOWN)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor { position >= wav.size }
    }

    @Test
    fun holdingTheSpaceKeyTalksUntilTheFingerLifts() {
        holdSpaceThroughThePhrase()
        // Meanwhile the hold-to-talk overlay covers the keyboard: its bubble's wave and its release targets.
        assertTrue(listOf("语音波形", "删除本次识别", "完成语音输入").all { described(it) != null })
        touchSpace(MotionEvent.ACTION_UP)
        assertEquals(null, described("完成语音输入"))
        waitFor { field.text.isNotEmpty() }
        assertEquals("hello world", field.text.toString())
    }

    @Test
    fun aHoldSlidOffTheSpaceKeyTypesNothingItHeard() {
        holdSpaceThroughThePhrase()
        // The finger slides left, over the overlay's 删除本次识别, and lifts there.
        val away = spaceKey().center.let { it.copy(x = it.x - 100 * root().view.resources.displayMetrics.density) }
        for (action in listOf(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            val time = SystemClock.uptimeMillis()
            root().view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, away.x, away.y, 0))
            repeat(3) { ShadowLooper.idleMainLooper() }
        }
        waitFor { VoiceSessionManager.session?.let { synchronized(it.lock) { it.activeSlot } } == null }
        ShadowLooper.idleMainLooper()
        assertEquals("", field.text.toString())
    }

    @Test
    fun withoutThePrivacyAgreementVoiceInputIsUnavailable() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        touchHoldButton(MotionEvent.ACTION_UP)
        waitFor { labels().contains("语音识别服务暂不可用，请稍后再试") }
        assertTrue(labels().contains("按住说话"))
        assertEquals("", field.text.toString())
    }

    @Test
    fun withoutTheMicrophonePermissionTheKeyAsksForIt() {
        tap("语音")
        touchHoldButton(MotionEvent.ACTION_DOWN)
        touchHoldButton(MotionEvent.ACTION_UP)
        assertEquals(VoicePermissionActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
        assertEquals("", field.text.toString())
    }

    @Test
    fun threeQuickSwitchesToAModeOfferToMakeItTheDefault() {
        val settings = service.settingsRepository
        // Switches made long after the keyboard opened are not counted.
        SystemClock.sleep(4_000)
        repeat(3) { tap("英文") }
        assertEquals(null, service.dialogState.value)
        service.onStartInputView(EditorInfo(), false)
        repeat(3) { tap("英文") }
        waitFor { "设为默认" in labels() }
        tap("设为默认")
        assertEquals(app.settings.backup.InputMode2.English, settings.settings.value.defaultKeyboard)
        assertEquals(null, service.dialogState.value)
    }

    // The platform's speech service finishes binding.
    private fun bindEngine() =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

    private fun lastSpoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @Test
    fun broadcastKeyReadsTheEditorsText() {
        field.setText("你好，世界")
        tap("播报当前输入内容")
        bindEngine()
        ShadowLooper.idleMainLooper()
        assertEquals("你好，世界", lastSpoken())
    }

    @Test
    fun thePrivacyAgreementIsTheCloudVoicesConsent() {
        server = LocalBackend.startDefault()
        BackendSupport.wireNetwork(application)
        val played = AtomicInteger()
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played.addAndGet(data.size) }
        ShadowAudioTrack.addAudioDataListener(listener)
        // The privacy page's 同意并进入; the voice repair then picks the voice service's first voice.
        val page = Robolectric.buildActivity(MainActivity::class.java).setup()
        val root = page.get().window.decorView
        MainActivityTest().run { settle(root); tap(root, "同意并进入") }
        waitFor { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        bindEngine()
        waitFor { service.settingsRepository.settings.value.speechVoiceId == "cloud:cmn" && application.speechEngine.state.value.cloudState == ImeInitState.READY }
        // The repair stores the voice, then stops what was speaking, under its lock: it is through once the lock is free.
        synchronized(application.keyboardRuntimeLazy.value.lock) {}
        field.setText("你好")
        tap("播报当前输入内容")
        // The local backend's socket synthesised it and the PCM was played; the platform engine said nothing.
        waitFor { played.get() > 0 }
        assertNull(lastSpoken())
        // With the agreement withdrawn, the system voice reads.
        page.get().onPrivacyAgreementRevoked()
        tap("播报当前输入内容")
        ShadowLooper.idleMainLooper()
        assertEquals("你好", lastSpoken())
        ShadowAudioTrack.removeAudioDataListener(listener)
        Screens.close(page)
    }

    @Test
    fun broadcastKeyReadsNothingOfAnEditorTextTooLongToRead() {
        field.setText("你好")
        tap("播报当前输入内容")
        bindEngine()
        ShadowLooper.idleMainLooper()
        // The editor's text is read only below 100,000 characters.
        field.setText("读".repeat(100000))
        tap("播报当前输入内容")
        ShadowLooper.idleMainLooper()
        assertEquals("你好", lastSpoken())
    }

    @Test
    fun phraseCardsReadControlSpeaksThePhraseAndKeepsThePanel() {
        val name = app.ui3.AppEnvConfig.environment.resolve("valmetia_new_content")
        service.getSharedPreferences(name, 0).edit().putString("phrase_groups", """[{"name":"工作","phrases":["收到，马上处理"]}]""").commit()
        tap("常用语")
        tap("朗读")
        bindEngine()
        ShadowLooper.idleMainLooper()
        assertEquals("收到，马上处理", lastSpoken())
        assertEquals("", field.text.toString())
        // The panel's own back key returns to the keys.
        tapDescribed("返回键盘")
        assertTrue(labels().contains("123"))
    }

    @Test
    fun pointReadSwitchIsOfferedOnceConsentedAndTurnsPointReadingOn() {
        val settings = service.settingsRepository
        assertTrue(described("语音点读") == null)
        settings.setPointReadingConsent(true)
        ShadowLooper.idleMainLooper()
        tap("语音点读")
        assertTrue(settings.settings.value.isPointReadingEnabled)
    }

    @Test
    fun typingBroadcastSpeaksEachCommittedTextButNoPrivateInput() {
        tap("打字播报")
        assertTrue(service.settingsRepository.settings.value.imeFeedbackEnabled)
        tap("英文")
        tap("h")
        bindEngine()
        tap("i")
        assertEquals("i", lastSpoken())
        // In a password field nothing is spoken.
        val info = EditorInfo().apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        service.onStartInputView(info, false)
        // A new field opens on the default keyboard (handwriting).
        tap("英文")
        tap("x")
        assertEquals("i", lastSpoken())
    }
}
