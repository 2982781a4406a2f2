/*
 * Launches VoicePermissionActivity under Robolectric and checks its branches, which turn on a
 * record_audio_requested flag in the voice_permission preferences. On a first visit it requests
 * RECORD_AUDIO and sets the flag. With the flag set, it opens the app-details settings and
 * finishes. With the permission already granted, it finishes at once and clears the flag.
 */
package com.valmetia.newime.app

import android.Manifest
import android.app.Application
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoicePermissionActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads the flag with false as the default, so a missing key counts as never requested.
     */
    private fun requested() = app.getSharedPreferences("voice_permission", 0).getBoolean("record_audio_requested", false)

    @Test
    fun firstVisitAsksForTheMicrophoneAndLaterVisitsOpenTheSettings() {
        val first = Robolectric.buildActivity(VoicePermissionActivity::class.java).setup().get()
        assertTrue(shadowOf(first).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        assertTrue(requested())

        // The second visit runs on the flag the first visit stored, with the permission still not
        // granted.
        val second = Robolectric.buildActivity(VoicePermissionActivity::class.java).setup().get()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(second.isFinishing)
    }

    @Test
    fun aGrantedPermissionFinishesAtOnceAndForgetsTheRequest() {
        // commit() writes synchronously, so the flag is in place before the activity starts.
        app.getSharedPreferences("voice_permission", 0).edit().putBoolean("record_audio_requested", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(VoicePermissionActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertFalse(requested())
    }
}
