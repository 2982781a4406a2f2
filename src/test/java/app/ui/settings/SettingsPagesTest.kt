/*
 * Renders settings pages with one SettingsViewModel over a shared SettingsRepository and drives
 * them through semantics actions or synthetic touches. It then checks what a repository opened
 * afterwards reads back. show builds a fresh activity and keeps its controller, so a test can
 * pause and stop the page. nodes and tap find labels in the compose semantics tree and invoke the
 * nearest click action. Other tests check the model's clamping of stored values and the keyboard
 * service's reading of the stored prediction switch.
 */
package app.ui.settings

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.config2.SettingsItem
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.KeyboardPressAnimationLevel
import app.settings.backup.SideSymbolEntry
import app.settings.backup.SettingsRepository
import app.settings.backup.SpeechSpeakerCatalog
import app.settings.backup.SpeechSpeakerOption
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.feature.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.runtime.collectAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.ads.AppAdUiState
import app.config2.AdConfig
import app.config2.NordeVexAppConfig
import app.home.state.AccessibilityReadingState
import app.ui3.VoiceReadingDestination
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The settings centre and its sub-pages: a value changed on a page is stored and read by the keyboard. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsPagesTest {
    private lateinit var activity: ComponentActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ComponentActivity>
    /**
     * JUnit makes a new instance per test method, so each test gets its own repository and model.
     * Reads through a second repository check what was written, not only this instance's state.
     */
    private val repository = SettingsRepository(RuntimeEnvironment.getApplication())
    private val model = SettingsViewModel(repository)

    private fun show(content: @Composable () -> Unit) {
        // setup() takes the activity through create, start and resume before the content is set.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller.get()
        activity.setContent { ValmetiaNewTheme(content) }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Stops at the compose root on each branch and returns its whole unmerged semantics tree,
     * while other leaf views add nothing.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Finds the first node whose joined text equals label, climbs to the nearest ancestor with a
     * click action and invokes it. It then drains the main looper so the resulting state change
     * has run.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun settingsCentreOpensTheInputPage() {
        var opened = ""
        show {
            SettingsRoute(
                pageCloseAction = {},
                settingsMenus = listOf(SettingsItem("input", "输入设置", ""), SettingsItem("feedback", "震动音效", "")),
                onOpenKeyboardFeedback = { opened = "feedback" },
                onOpenClipboardSettings = {}, onOpenSidebarSettings = {},
                onOpenInputSettings = { opened = "input" },
                onOpenHandwritingSettings = {}, onOpenVoiceSettings = {}, onOpenSubscription = {}, onOpenPersonalInfo = {},
            )
        }
        // Only the input and feedback callbacks record anything, so opened names the row that was
        // tapped.
        tap("输入设置")
        assertEquals("input", opened)
    }

    @Test
    fun inputSwitchTurnsPredictionOffForTheKeyboard() {
        show { InputSettingsRoute(pageCloseAction = {}, model = model) }
        tap("联想词")
        // The keyboard reads the stored value, also through a repository opened afterwards.
        val service = Robolectric.buildService(ComposeImeService::class.java).get()
        service.settingsRepository = SettingsRepository(RuntimeEnvironment.getApplication())
        assertFalse(service.predictionSettings().chinesePredictionEnabled)
    }

    @Test
    fun englishAutoSpaceSwitchStoresAutoSpaceOnly() {
        show { InputSettingsRoute(pageCloseAction = {}, model = model) }
        val before = repository.settings.value
        tap("自动上屏空格")
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value
        // Only the auto-space flag flips to the opposite of its value before the tap. Word
        // completion must stay as it was.
        assertEquals(!before.englishAutoSpaceEnabled, stored.englishAutoSpaceEnabled)
        assertEquals(before.englishWordCompletionEnabled, stored.englishWordCompletionEnabled)
    }

    @Test
    fun sliderMovedAndPageStoppedStoresTheValue() {
        show { ClipboardSettingsRoute(pageCloseAction = {}, model = model) }
        // The thumb is dragged towards the end and the finger stays down, so no drag end reports it.
        val bounds = nodes().first { SemanticsActions.SetProgress in it.config }.boundsInWindow
        val view = activity.window.decorView
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            // Down time and event time are both the current time. After each event the clock
            // advances by one 16 ms frame and the looper drains.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bounds.center.y, 0))
            ShadowSystemClock.advanceBy(Duration.ofMillis(16)); time += 16
            ShadowLooper.idleMainLooper()
        }
        touch(MotionEvent.ACTION_DOWN, bounds.center.x)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, bounds.center.x + step * bounds.width / 25)
        // While the finger stays down the stored limit is still the starting 50.
        assertEquals(50, repository.settings.value.clipboardHistoryLimit)
        // Pausing and stopping the page is what stores the dragged value, which a new repository
        // then reads as more than 50.
        controller.pause().stop()
        ShadowLooper.idleMainLooper()
        assertTrue(SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.clipboardHistoryLimit > 50)
    }

    @Test
    fun feedbackPageSetsPressAnimationAndSound() {
        show { KeyboardFeedbackRoute(pageCloseAction = {}, model = model) }
        tap("深色渐变")
        assertEquals(KeyboardPressAnimationLevel.HEAVY, repository.settings.value.keyboardPressAnimationLevel)
        tap("无动画")
        // Choosing no animation turns the switch off but keeps HEAVY as the stored level.
        assertFalse(repository.settings.value.keyboardPressAnimationEnabled)
        assertEquals(KeyboardPressAnimationLevel.HEAVY, repository.settings.value.keyboardPressAnimationLevel)
    }

    @Test
    fun feedbackSwitchAndSliderKeepTheOtherLevel() {
        val sound = repository.settings.value.soundVolume
        show { KeyboardFeedbackRoute(pageCloseAction = {}, model = model) }
        // Switching vibration off and on again leaves the key sound as it was.
        tap("震动反馈")
        // Turning vibration off stores amplitude 0 and leaves the sound volume as it was read
        // before the page opened.
        assertEquals(sound to 0, repository.settings.value.let { it.soundVolume to it.vibrationAmplitude })
        tap("震动反馈")
        // The vibration slider spans the stored levels: its middle is stored as the middle level.
        val slider = nodes().last { SemanticsActions.SetProgress in it.config }
        val range = slider.config[SemanticsProperties.ProgressBarRangeInfo].range
        // Progress is set to the midpoint of the range the slider itself reports, and the stored
        // amplitude must come out as 2.
        slider.config[SemanticsActions.SetProgress].action!!.invoke((range.start + range.endInclusive) / 2)
        ShadowLooper.idleMainLooper()
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value
        assertEquals(sound to 2, stored.soundVolume to stored.vibrationAmplitude)
    }

    @Test
    fun clipboardSwitchesKeepTheLimit() {
        show { ClipboardSettingsRoute(pageCloseAction = {}, model = model) }
        tap("显示剪贴板提示")
        tap("启用记录")
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value
        assertFalse(stored.clipboardSuggestionEnabled)
        assertFalse(stored.clipboardListeningEnabled)
        // Turning both switches off leaves the history limit at the 50 the page started with.
        assertEquals(50, stored.clipboardHistoryLimit)
    }

    @Test
    fun sidebarRowAddedAndTypedIsStored() {
        val defaults = repository.settings.value.sidebarNumberSymbols
        show { SidebarSymbolsRoute(pageCloseAction = {}, model = model) }
        tap("数字")
        tap("添加")
        // The last text field is the newly added row's field.
        nodes().last { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("@"))
        ShadowLooper.idleMainLooper()
        // A repository opened afterwards reads the typed symbol back.
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.sidebarNumberSymbols
        // The added row's key equals the typed text, so the defaults gain exactly one entry whose
        // key and value are both the typed symbol.
        assertEquals(defaults + SideSymbolEntry("@", "@"), stored)
    }

    @Test
    fun sidebarRowTypedKeepsTheOtherRowsKeys() {
        // A row whose key differs from its value, as a restored backup may hold.
        model.setSidebarSymbols(repository.settings.value.sidebarSymbolsEnabled, repository.settings.value.sidebarPinyinSymbols,
            listOf(SideSymbolEntry("pct", "%"), SideSymbolEntry("/", "/")))
        show { SidebarSymbolsRoute(pageCloseAction = {}, model = model) }
        tap("数字")
        // Typing into the second row changes only its value. The first row keeps its differing key
        // and value, and the typed row keeps its key.
        nodes().last { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("÷"))
        ShadowLooper.idleMainLooper()
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.sidebarNumberSymbols
        assertEquals(listOf(SideSymbolEntry("pct", "%"), SideSymbolEntry("/", "÷")), stored)
    }

    @Test
    fun sidebarRowSwipedAndRemovedIsStored() {
        val defaults = repository.settings.value.sidebarNumberSymbols
        show { SidebarSymbolsRoute(pageCloseAction = {}, model = model) }
        tap("数字")
        // The first row's field is swiped towards the start, which shows its delete button.
        val bounds = nodes().first { SemanticsActions.SetText in it.config }.boundsInWindow
        val view = activity.window.decorView
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bounds.center.y, 0))
            ShadowSystemClock.advanceBy(Duration.ofMillis(16)); time += 16
            ShadowLooper.idleMainLooper()
        }
        // Starts 10 px inside the field's right edge and moves left by one twentieth of its width
        // per step, so twenty steps end a full width further left. The finger then lifts at the
        // left edge.
        touch(MotionEvent.ACTION_DOWN, bounds.right - 10)
        for (step in 1..20) touch(MotionEvent.ACTION_MOVE, bounds.right - 10 - step * bounds.width / 20)
        touch(MotionEvent.ACTION_UP, bounds.left)
        ShadowLooper.idleMainLooper()
        // Deleting the revealed first row must leave the defaults without their first entry.
        tap("删除")
        assertEquals(defaults.drop(1), SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.sidebarNumberSymbols)
    }

    @Test
    fun sidebarRowDraggedByItsHandleIsStored() {
        val defaults = repository.settings.value.sidebarNumberSymbols
        show { SidebarSymbolsRoute(pageCloseAction = {}, model = model) }
        tap("数字")
        // The first row's handle is held past the long-press timeout, then dragged down one and a half handle heights.
        val bounds = nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("第 1 项排序手柄") }.boundsInWindow
        val view = activity.window.decorView
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, bounds.center.x, y, 0))
            ShadowSystemClock.advanceBy(Duration.ofMillis(16)); time += 16
            ShadowLooper.idleMainLooper()
        }
        touch(MotionEvent.ACTION_DOWN, bounds.center.y)
        // The long-press timeout runs in real time, as two waits each resumed on the main looper.
        repeat(2) { Thread.sleep(android.view.ViewConfiguration.getLongPressTimeout().toLong()); touch(MotionEvent.ACTION_MOVE, bounds.center.y) }
        // Twelve moves of an eighth of the handle height reach 1.5 heights below the start, where
        // the finger lifts, so the first row swaps places with the second.
        for (step in 1..12) touch(MotionEvent.ACTION_MOVE, bounds.center.y + step * bounds.height / 8)
        touch(MotionEvent.ACTION_UP, bounds.center.y + bounds.height * 1.5f)
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.sidebarNumberSymbols
        assertEquals(listOf(defaults[1], defaults[0]) + defaults.drop(2), stored)
    }

    @Test
    fun voiceSpeakerChosenIsStoredAndReported() {
        val catalog = SpeechSpeakerCatalog(listOf(SpeechSpeakerOption("system:default", "系统默认"), SpeechSpeakerOption("cloud:x", "云音色")), true)
        var reported = ""
        show { VoiceSettingsRoute(pageCloseAction = {}, speakerCatalog = catalog, onSpeechChange = { _, speaker, _ -> reported = speaker }, model = model) }
        // Tapping the cloud speaker's label must both report its id through onSpeechChange and
        // store it.
        tap("云音色")
        assertEquals("cloud:x", reported)
        // A stored cloud id is read back only when it matches the repository's cloud id pattern.
        assertEquals("cloud:x", repository.settings.value.speechVoiceId)
        // and kept when the settings are read again (the next start).
        assertEquals("cloud:x", SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.speechVoiceId)
    }

    /**
     * Hosts VoiceReadingDestination in a NavHost that starts on its route, with the repository's
     * live settings. The returned builder is invoked with the composable scope and back-stack
     * entry, and member goes into the ad UI state, true in one test and false in the other.
     */
    private fun showVoiceReading(member: Boolean, onOpenMember: () -> Unit = {}) = show {
        val nav = rememberNavController()
        val settings = repository.settings.collectAsState().value
        NavHost(nav, "settings/voiceReading") {
            composable("settings/voiceReading") {
                VoiceReadingDestination(
                    { true }, {}, AccessibilityReadingState.SERVICE_DISABLED, NordeVexAppConfig(),
                    AppAdUiState(AdConfig(), true, false, member), settings, repository, onOpenMember, activity, true, nav,
                )(this, it)
            }
        }
    }

    @Test
    fun voiceReadingAppSwitchIsReadByTheReadingService() {
        repository.setPointReadingEnabled(true)
        showVoiceReading(member = true)
        tap("微信")
        // Tapping the app's row adds its id to the disabled list that a new repository reads back.
        assertTrue("wechat" in SettingsRepository(RuntimeEnvironment.getApplication()).settings.value.disabledPointReadingAppIds)
    }

    @Test
    fun voiceReadingNeedsMembershipToTurnOn() {
        var opened = false
        showVoiceReading(member = false) { opened = true }
        // Without membership the grant row calls the membership callback and leaves point reading
        // off.
        tap("开启点读授权")
        assertTrue(opened)
        assertFalse(repository.settings.value.pointReadingEnabled)
    }

    @Test
    fun storedValuesAreClamped() {
        // Each setter clamps into a range. Here 140 becomes 100, -5 becomes 0, sound 55 becomes
        // 40, vibration -1 becomes 0, history 5 becomes 10 and speech rate 9 becomes 4.
        model.setCandidateTextSize(140)
        model.setHandwritingStrokeWidth(-5)
        model.setKeyboardFeedback(55, -1)
        model.setClipboardHistoryLimit(5)
        model.setSpeechRate(9)
        val stored = SettingsRepository(RuntimeEnvironment.getApplication()).settings.value
        assertEquals(100, stored.candidateTextSize)
        assertEquals(0, stored.handwritingStrokeWidth)
        assertEquals(40, stored.soundVolume)
        assertEquals(0, stored.vibrationAmplitude)
        assertEquals(10, stored.clipboardHistoryLimit)
        assertEquals(4, stored.speechRate)
    }
}
