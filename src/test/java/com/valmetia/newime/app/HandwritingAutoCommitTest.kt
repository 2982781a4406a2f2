/*
 * Exercises handwriting auto-commit and pause adaptation on a live keyboard built by
 * KeyboardHarness. show() creates it, writeOne() produces candidates, and restAfterCandidates()
 * advances the main looper by exactly the service's current pause so that any pending commit can
 * fire. Pause learning is driven by feeding HandwritingPauseSample values straight into a
 * ComposeImeHandler and reading handwritingPauseMillis() back. Each test gets a fresh service
 * starting from the 200 ms pause, unless preferences are written before show().
 */
package com.valmetia.newime.app

import android.content.Context
import app.dispatch.HandwritingPauseSample
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.PauseProfileBuilder
import app.ui3.ComposeImeHandler
import app.ui3.ImeServiceDispatcher
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Handwriting's auto-commit: the first candidate is committed once the pen rests; the rest adapts to the writer. */
@RunWith(RobolectricTestRunner::class)
class HandwritingAutoCommitTest : KeyboardHarness() {
    private fun restAfterCandidates() {
        // The wait is read from the service rather than fixed, so it still matches after the pause
        // has been adapted.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(service.handwritingPauseMillis()))
        settle()
    }

    @Test
    fun theFirstCandidateIsCommittedOnceThePenRests() {
        show()
        writeOne()
        // Captured before resting, since the commit empties the candidate list, as the last
        // assertion checks.
        val first = service.uiState.candidates.first().text
        restAfterCandidates()
        assertEquals(first, field.text.toString())
        assertTrue(service.uiState.candidates.isEmpty())
    }

    @Test
    fun nothingIsCommittedWhileThePenIsDownOrAPanelIsOpen() {
        show()
        writeOne()
        // A stroke reported as still down must hold back the commit even after a full pause has
        // passed.
        service.onHandwritingStroke(0L, true)
        restAfterCandidates()
        assertEquals("", field.text.toString())
        // The second case lifts the pen first, so the open Settings panel is what the final
        // empty-field check exercises.
        service.onHandwritingStroke(0L, false)
        writeOne()
        service.handleCommand(OpenPanel(PanelType.Settings), null)
        settle()
        restAfterCandidates()
        assertEquals("", field.text.toString())
    }

    /**
     * Each repetition builds a new ComposeImeHandler and hands it the same sample.
     */
    private fun feed(sample: HandwritingPauseSample, times: Int) = repeat(times) { ComposeImeHandler(service, 7)(sample) }

    @Test
    fun steadyLongPausesRaiseThePauseAfterThreeAgreeingRoundsAndAreStored() {
        show()
        assertEquals(200L, service.handwritingPauseMillis())
        // Strokes 380 ms apart: the pause must outlast them (their 80th percentile, 400 ms).
        feed(HandwritingPauseSample(listOf(380L, 380L), 1000L), 7)
        assertEquals(200L, service.handwritingPauseMillis())
        // Seven identical samples left the pause at 200 ms; this eighth one is the first to move
        // it, up to 233 ms toward the 400 ms it must outlast.
        feed(HandwritingPauseSample(listOf(380L, 380L), 1000L), 1)
        assertEquals(233L, service.handwritingPauseMillis())
        // The changed profile was stored, and is read back as it stands.
        assertEquals(service.autoTimingProfile.value.computed, (ImeServiceDispatcher(service, 16)() as PauseProfileBuilder).computed)
    }

    @Test
    fun quickPicksLowerThePauseButPrivateInputLearnsNothing() {
        show()
        // While input is suppressed, eight quick samples must leave the 200 ms default untouched.
        service.imeSuppressed = true
        feed(HandwritingPauseSample(emptyList(), 120L), 8)
        assertEquals(200L, service.handwritingPauseMillis())
        service.imeSuppressed = false
        // The same eight samples, once suppression is cleared, bring the pause down to 167 ms.
        feed(HandwritingPauseSample(emptyList(), 120L), 8)
        assertEquals(167L, service.handwritingPauseMillis())
    }

    @Test
    fun aUserRecognitionTimeFromBeforeTurnsTheAdaptationOff() {
        // Written with a synchronous commit() before show(), so the service created there already
        // sees this 800 ms recognition time.
        RuntimeEnvironment.getApplication().getSharedPreferences("valmetia_new_user_settings", Context.MODE_PRIVATE)
            .edit().putInt("handwriting_recognition_ms", 800).commit()
        show()
        feed(HandwritingPauseSample(emptyList(), 120L), 8)
        assertEquals(800L, service.handwritingPauseMillis())
    }
}
