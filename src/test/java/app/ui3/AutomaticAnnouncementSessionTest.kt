/*
 * Drives AutomaticAnnouncementSession against Robolectric's text-to-speech shadow, advancing the
 * main looper's clock to check when, and whether, a submitted page is spoken. bindSpeech makes the
 * engine ready before each test, and lastSpoken reads what the newest engine instance last spoke.
 * page builds a request with a fixed delay, so each test only varies the text and the opt-in flag.
 */
package app.ui3

import android.app.Application
import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import app.settings.backup.SettingsRepository
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import speech.SpeechController

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutomaticAnnouncementSessionTest {
    private lateinit var activity: ComponentActivity
    private lateinit var speech: SpeechController

    @Before
    fun bindSpeech() {
        // Registers the default locale as available before the controller creates its engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        speech = SpeechController(RuntimeEnvironment.getApplication())
        // Invokes the engine's init listener with SUCCESS by hand, so the controller sees a ready
        // engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    private fun lastSpoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    /**
     * The 300 is the delay the first test measures: silent at 200 ms, spoken by 300 ms. The last
     * argument is keyed per page as "page:" plus its text.
     */
    private fun page(text: String, optIn: Boolean = false) = AutoBroadcastRequest(text, 300, 0, true, true, optIn, "page:$text")

    /**
     * Each call builds a new session that is already started.
     */
    private fun session() = AutomaticAnnouncementSession(activity, SettingsRepository(activity), speech).apply { start() }

    @Test
    fun aPageIsAnnouncedAfterItsDelay() {
        session().submit(page("设置"))
        // The clock advances by 200 ms and then 100 ms more, bracketing the 300 ms delay.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertNull(lastSpoken())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("设置", lastSpoken())
    }

    @Test
    fun aClosedHandleAStoppedSessionAndTheUserSwitchSilenceIt() {
        val session = session()
        // Closing the returned handle right away must cancel that page's pending announcement.
        session.submit(page("首页")).close()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        session.submit(page("我的"))
        // Stopped well within the delay, so the pending page is dropped.
        session.stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Turns the announcements setting off by writing the preference file directly; a fresh
        // session then stays silent even for an opt-in page.
        activity.getSharedPreferences("valmetia_new_user_settings", Context.MODE_PRIVATE).edit().putBoolean("app_announcements", false).commit()
        session().submit(page("会员", optIn = true))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // One null check covers all three cases, since any of them speaking would set lastSpoken.
        assertNull(lastSpoken())
    }
}
