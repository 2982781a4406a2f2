/*
 * Drives UpdateViewModel with two fake lambdas and reads its uiState after each call. The first
 * lambda returns a scripted UpdateResult for each check. The second lambda captures the event
 * callback the model passes in, so the test can feed DOWNLOADING and FAILED events by hand. Check
 * results arrive through the main looper, so each request is followed by settle() before the state
 * is read.
 */
package com.valmetia.newime.app

import android.app.Application
import app.update.Available
import app.update.NoUpdate
import app.update.UpdateActionEvent
import app.update.UpdateInfo
import app.update.UpdateLevel
import app.update.UpdateResult
import app.update.UpdateStatus
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateViewModelTest {
    /**
     * Builds an update to version name "2.0" at the given level. The URL and the two 64-character
     * strings are fixed inputs that no assertion reads.
     */
    private fun info(level: UpdateLevel) =
        UpdateInfo(2, "2.0", level, listOf("fixes"), "https://updates.test/client-2.apk", "a".repeat(64), "b".repeat(64))

    /**
     * Advances the paused main looper by three seconds of virtual time, so that posted or delayed
     * check work finishes before any assertion.
     */
    private fun settle() {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3))
    }

    private lateinit var model: UpdateViewModel
    private val state get() = model.uiState.value

    @Test
    fun newerVersionIsOfferedAndDownloadProgressShows() {
        val events = mutableListOf<(UpdateActionEvent) -> Unit>()
        // The action lambda keeps every callback it is given, so events.size counts how many
        // update actions actually started.
        model = UpdateViewModel({ Available(info(UpdateLevel.FORCE)) }, { _, onEvent -> events += onEvent })
        model.requestAutomaticCheck()
        settle()
        assertEquals("2.0", state.update!!.targetVersionName)
        assertTrue(state.dialogVisible)
        model.dismissDialog()
        assertTrue("a FORCE update cannot be dismissed", state.dialogVisible)

        // The second call adds nothing while the first action is under way: exactly one callback
        // is recorded and the stage stays STARTED.
        model.startUpdate()
        model.startUpdate()
        assertEquals(1, events.size)
        assertEquals(UpdateStatus.STARTED, state.actionStage)
        events.single()(UpdateActionEvent(UpdateStatus.DOWNLOADING, "downloading", 40))
        assertEquals(40, state.progressPercent)
        // A FAILED event ends the action, and its text becomes actionMessage.
        events.single()(UpdateActionEvent(UpdateStatus.FAILED, "hash mismatch", null))
        assertFalse(state.isActionInProgress)
        assertEquals("hash mismatch", state.actionMessage)
    }

    @Test
    fun manualCheckWithoutUpdateTellsTheUser() {
        // Each check pops the next scripted result: the manual check gets NoUpdate, and the later
        // automatic check gets the NORMAL update.
        val results = ArrayDeque<UpdateResult>(listOf(NoUpdate, Available(info(UpdateLevel.NORMAL))))
        model = UpdateViewModel({ results.removeFirst() }, { _, _ -> })
        model.requestManualCheck()
        settle()
        val notice = state.notice!!
        assertEquals("\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", notice.message)
        // Consuming by the notice's own id removes it from the state.
        model.consumeNotice(notice.id)
        assertNull(state.notice)

        // An automatic check keeps a normal update quiet.
        model.requestAutomaticCheck()
        settle()
        assertEquals(UpdateLevel.NORMAL, state.update!!.updateLevel)
        assertFalse(state.dialogVisible)
        assertFalse(state.isChecking)
    }

    @Test
    fun manualCheckAnswersWhileAutomaticChecksAreOff() {
        model = UpdateViewModel({ NoUpdate }, { _, _ -> })
        // Turning automatic checks off does not stop a manual request, which still runs and posts
        // the same notice.
        model.setUpdateCheckEnabled(false)
        model.requestManualCheck()
        settle()
        assertEquals("\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", state.notice?.message)
    }
}
