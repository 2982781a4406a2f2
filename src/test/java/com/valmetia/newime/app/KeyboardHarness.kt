package com.valmetia.newime.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.settings.backup.UserSettings
import java.util.concurrent.TimeUnit
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

/**
 * The keyboard tests' set-up: the service's input view below a text field in one window (as the IME window sits below
 * the app), bound to the field's input connection, and the keys found and tapped through the compose semantics.
 */
abstract class KeyboardHarness {
    protected lateinit var controller: ServiceController<ComposeImeService>
    protected lateinit var service: ComposeImeService
    protected lateinit var field: EditText
    protected lateinit var keyboard: View

    protected fun show(configure: EditText.() -> Unit = {}) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        field = EditText(activity).apply(configure)
        val info = EditorInfo()
        controller = Robolectric.buildService(ComposeImeService::class.java).create()
        service = controller.get()
        keyboard = service.onCreateInputView()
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
        if (::controller.isInitialized) controller.destroy()
    }

    protected fun settle() {
        repeat(3) {
            service.engineExecutor.submit {}.get()
            ShadowLooper.idleMainLooper()
        }
    }

    protected fun root(): ViewRootForTest {
        fun find(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(keyboard) ?: error("no compose view")
    }

    protected fun nodes(): List<SemanticsNode> {
        val root = root()
        // Lazy lists compose their items when laid out, as the compose test rule does before reading.
        root.measureAndLayoutForTest()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return walk(root.semanticsOwner.rootSemanticsNode)
    }

    protected fun labels() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    protected fun described(description: String) =
        nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }

    /** Taps the key with this label, or else the control with this description. */
    protected fun tap(label: String) {
        val node = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
            ?: described(label) ?: error("no key '$label' in ${labels()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    protected fun tapDescribed(description: String) {
        described(description)!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Draws a horizontal stroke (一) on the handwriting pad and waits out the pause before recognition. */
    protected fun writeOne() {
        val pad = described("手写区")!!.boundsInRoot
        val view = root().view
        val xs = (0..10).map { pad.left + pad.width * (0.1f + 0.08f * it) }
        var time = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            time += 16
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, pad.center.y, 0))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        // The pause before recognition is a coroutine delay, timed on the real clock.
        Thread.sleep(UserSettings().handwritingRecognitionMs + 300L)
        ShadowLooper.idleMainLooper()
        settle()
    }
}
