package com.valmetia.newime.app

import android.content.Context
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
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.dispatch.HandwritingPauseSample
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.PauseProfileBuilder
import app.settings.backup.UserSettings
import app.ui3.ComposeImeHandler
import app.ui3.ImeServiceDispatcher
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

/** Handwriting's auto-commit: the first candidate is committed once the pen rests; the rest adapts to the writer. */
@RunWith(RobolectricTestRunner::class)
class HandwritingAutoCommitTest {
    private lateinit var controller: ServiceController<ComposeImeService>
    private lateinit var service: ComposeImeService
    private lateinit var field: EditText
    private lateinit var keyboard: View

    private fun show() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        field = EditText(activity)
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
        controller.destroy()
    }

    private fun settle() {
        repeat(3) {
            service.engineExecutor.submit {}.get()
            ShadowLooper.idleMainLooper()
        }
    }

    private fun findRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRoot(view.getChildAt(it)) }
        else -> null
    }

    /** Draws a horizontal stroke (一) on the pad and waits out the pause before recognition. */
    private fun writeOne() {
        val root = findRoot(keyboard)!!
        root.measureAndLayoutForTest()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        val pad = walk(root.semanticsOwner.rootSemanticsNode)
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("手写区") == true }
        val y = pad.boundsInRoot.center.y
        val xs = (0..10).map { pad.boundsInRoot.left + pad.boundsInRoot.width * (0.1f + 0.08f * it) }
        var time = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            time += 16
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        Thread.sleep(UserSettings().handwritingRecognitionMs + 300L)
        ShadowLooper.idleMainLooper()
        settle()
    }

    private fun restAfterCandidates() {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(service.handwritingPauseMillis()))
        settle()
    }

    @Test
    fun theFirstCandidateIsCommittedOnceThePenRests() {
        show()
        writeOne()
        val first = service.uiState.candidates.first().text
        restAfterCandidates()
        assertEquals(first, field.text.toString())
        assertTrue(service.uiState.candidates.isEmpty())
    }

    @Test
    fun nothingIsCommittedWhileThePenIsDownOrAPanelIsOpen() {
        show()
        writeOne()
        service.onHandwritingStroke(0L, true)
        restAfterCandidates()
        assertEquals("", field.text.toString())
        service.onHandwritingStroke(0L, false)
        writeOne()
        service.handleCommand(OpenPanel(PanelType.Settings), null)
        settle()
        restAfterCandidates()
        assertEquals("", field.text.toString())
    }

    private fun feed(sample: HandwritingPauseSample, times: Int) = repeat(times) { ComposeImeHandler(service, 7)(sample) }

    @Test
    fun steadyLongPausesRaiseThePauseAfterThreeAgreeingRoundsAndAreStored() {
        show()
        assertEquals(200L, service.handwritingPauseMillis())
        // Strokes 380 ms apart: the pause must outlast them (their 80th percentile, 400 ms).
        feed(HandwritingPauseSample(listOf(380L, 380L), 1000L), 7)
        assertEquals(200L, service.handwritingPauseMillis())
        feed(HandwritingPauseSample(listOf(380L, 380L), 1000L), 1)
        assertEquals(233L, service.handwritingPauseMillis())
        // The changed profile was stored, and is read back as it stands.
        assertEquals(service.autoTimingProfile.value.computed, (ImeServiceDispatcher(service, 16)() as PauseProfileBuilder).computed)
    }

    @Test
    fun quickPicksLowerThePauseButPrivateInputLearnsNothing() {
        show()
        service.imeSuppressed = true
        feed(HandwritingPauseSample(emptyList(), 120L), 8)
        assertEquals(200L, service.handwritingPauseMillis())
        service.imeSuppressed = false
        feed(HandwritingPauseSample(emptyList(), 120L), 8)
        assertEquals(167L, service.handwritingPauseMillis())
    }

    @Test
    fun aUserRecognitionTimeFromBeforeTurnsTheAdaptationOff() {
        RuntimeEnvironment.getApplication().getSharedPreferences("valmetia_new_user_settings", Context.MODE_PRIVATE)
            .edit().putInt("handwriting_recognition_ms", 800).commit()
        show()
        feed(HandwritingPauseSample(emptyList(), 120L), 8)
        assertEquals(800L, service.handwritingPauseMillis())
    }
}
