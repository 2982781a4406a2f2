package com.valmetia.newime.app

import android.app.Application
import android.os.SystemClock
import android.os.VibratorManager
import android.text.InputType
import android.view.MotionEvent
import app.settings.backup.InputMode2
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import java.util.concurrent.TimeUnit
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.jalvivel.contracts.InputMode
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The keyboard service with its input view on a text field, driven by tapping its keys. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComposeImeServiceTest {
    private lateinit var controller: ServiceController<ComposeImeService>
    private lateinit var service: ComposeImeService
    private lateinit var field: EditText
    private lateinit var keyboard: View

    @Before
    fun showKeyboard() = show {}

    private fun show(configure: EditText.() -> Unit) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        field = EditText(activity).apply(configure)
        val info = EditorInfo()
        controller = Robolectric.buildService(ComposeImeService::class.java).create()
        service = controller.get()
        keyboard = service.onCreateInputView()
        // The keyboard view sits below the field in one window, as the IME window sits below the app.
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field)
            addView(keyboard)
        })
        field.requestFocus()
        val connection = field.onCreateInputConnection(info)
        val method = service.onCreateInputMethodInterface() as InputMethod
        method.bindInput(InputBinding(connection, null, 0, 0))
        method.startInput(connection, info)
        service.onStartInputView(info, false)
        settle()
    }

    @After
    fun destroy() {
        controller.destroy()
    }

    private fun settle() {
        repeat(3) {
            service.engineExecutor.submit {}.get()
            ShadowLooper.idleMainLooper()
        }
    }

    private fun nodes(): List<SemanticsNode> {
        val root = findRoot(keyboard) ?: error("no compose view")
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return walk(root.semanticsOwner.rootSemanticsNode)
    }

    private fun findRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun labels() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    private fun tap(label: String) {
        val node = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
            ?: error("no key '$label' in ${labels()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    @Test
    fun keyboardShowsItsKeysAndTypesIntoTheField() {
        tap("英文")
        assertTrue(labels().containsAll(listOf("q", "a", "z", "空格", "换行", "123")))
        "hi".forEach { tap(it.toString()) }
        tap("空格")
        tap("x")
        tap("⌫")
        tap("换行")
        assertEquals("hi \n", field.text.toString())
    }

    @Test
    fun pinyinShowsCandidatesAndCommitsTheTappedOne() {
        tap("拼音")
        "nihao".forEach { tap(it.toString()) }
        assertTrue(labels().toString(), labels().containsAll(listOf("你好", "确认")))
        tap("你好")
        assertEquals("你好", field.text.toString())
        // Delete takes back one letter of a composition, space commits the first candidate.
        "shij".forEach { tap(it.toString()) }
        tap("⌫")
        assertTrue(labels().toString(), labels().contains("是"))
        tap("空格")
        assertEquals("你好是", field.text.toString())
    }

    @Test
    fun nineKeyOffersSyllablesAndWords() {
        tap("九键")
        listOf("mno", "ghi", "'", "ghi", "abc", "mno").forEach(::tap)
        assertTrue(labels().toString(), labels().containsAll(listOf("你好", "ni")))
        tap("ni")
        tap("hao")
        tap("你好")
        assertEquals("你好", field.text.toString())
    }

    @Test
    fun strokeKeysOfferTheirCharacter() {
        tap("笔画")
        tap("一")
        tap("丨")
        tap("十")
        assertEquals("十", field.text.toString())
    }

    @Test
    fun numberAndSymbolLayoutsCommitTheirKeys() {
        tap("123")
        assertTrue(labels().containsAll(listOf("1", "0", "返回")))
        tap("7")
        tap("返回")
        // Back to the keyboard it came from: the handwriting pad.
        assertTrue(nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("手写区") == true })
        tap("符号")
        tap("中文")
        tap("，")
        tap("表情")
        tap("\ud83d\udc4d")
        assertEquals("7，\ud83d\udc4d", field.text.toString())
    }

    @Test
    fun bracketWrapsTheSelection() {
        tap("英文")
        "ab".forEach { tap(it.toString()) }
        field.setSelection(0, 2)
        tap("符号")
        tap("括号")
        tap("《")
        assertEquals("《ab》", field.text.toString())
    }

    @Test
    fun enterRunsTheEditorActionWithItsLabel() {
        controller.destroy()
        var action = -1
        show {
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ -> action = actionId; true }
        }
        tap("搜索")
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action)
    }

    @Test
    fun keyboardOpensOnTheDefaultKeyboardSetting() {
        controller.destroy()
        SettingsRepository(RuntimeEnvironment.getApplication()).setDefaultKeyboard(InputMode2.PinyinT9)
        show {}
        assertTrue(labels().containsAll(listOf("abc", "wxyz")))
    }

    @Test
    fun keysVibrateAsTheSettingsSay() {
        val app = RuntimeEnvironment.getApplication()
        val vibrator = Shadows.shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        tap("英文")
        tap("q")
        assertTrue(vibrator.isVibrating)
        assertEquals(10L, vibrator.milliseconds)
        controller.destroy()
        ShadowVibrator.reset()
        app.getSharedPreferences("valmetia_new_user_settings", 0).edit().putInt("vibration_amplitude", 0).commit()
        show {}
        tap("英文")
        tap("q")
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun settingsMenuOpensTheAppPage() {
        tap("设置")
        tap("皮肤")
        val started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.valmetia.newime.app.MainActivity", started.component!!.className)
        assertEquals("Skin", started.getStringExtra("open_ime_destination"))
    }

    @Test
    fun passwordFieldTypesInPrivate() {
        controller.destroy()
        show { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        tap("拼音")
        tap("n")
        val options = service.engine.session!!.options
        assertEquals(listOf(InputMode.PINYIN_26_KEY, false, false), listOf(options.mode, options.isUserLearningEnabled, options.isPostCommitPredictionEnabled))
    }

    @Test
    fun handwritingOnThePadOffersAndCommitsTheCharacter() {
        val pad = nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("手写区") == true }
        val view = findRoot(keyboard) as View
        val y = pad.boundsInRoot.center.y
        val xs = (0..10).map { pad.boundsInRoot.left + pad.boundsInRoot.width * (0.1f + 0.08f * it) }
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            time += 16
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        touch(MotionEvent.ACTION_DOWN, xs.first())
        xs.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, xs.last())
        // The pause before recognition is a coroutine delay, timed on the real clock.
        Thread.sleep(UserSettings().handwritingRecognitionMs + 300L)
        ShadowLooper.idleMainLooper()
        settle()
        tap("一")
        assertEquals("一", field.text.toString())
    }
}
