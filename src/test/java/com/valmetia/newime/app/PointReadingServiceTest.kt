/*
 * Drives PointReadingService, an accessibility service, under Robolectric without a real system.
 * connect() builds the service and finishes its TextToSpeech setup. It then writes the consent and
 * enable flags to the settings repository, turns on touch exploration and calls the protected
 * onServiceConnected by reflection. Input arrives two ways: click() hands over a synthetic
 * TYPE_VIEW_CLICKED event with a source node, and tap() feeds a down/up pair to the touch
 * controller, which looks up the node under the finger in the window list. The assertions read
 * what the most recent speech engine shadow spoke.
 */
package com.valmetia.newime.app

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.TouchInteractionController
import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.Display
import android.view.MotionEvent
import android.speech.tts.TextToSpeech
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowAccessibilityService
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/**
 * Uses the plain Application class, so the app's own application class does not run here; one test
 * overrides this. The ConnectedService shadow applies to every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PointReadingServiceTest.ConnectedService::class])
class PointReadingServiceTest {
    /** The host's side of a connected service: the system keeps the service's info. */
    @Implements(AccessibilityService::class)
    class ConnectedService : ShadowAccessibilityService() {
        /**
         * Starts empty and holds whatever the service last set, so a later getServiceInfo returns
         * that same object.
         */
        private var info = AccessibilityServiceInfo()

        @Implementation
        fun getServiceInfo(): AccessibilityServiceInfo = info

        @Implementation
        fun setServiceInfo(value: AccessibilityServiceInfo) {
            info = value
        }
    }

    /**
     * The package the service reads events from; the skip test uses another package to show the
     * difference.
     */
    private val host = "com.ss.android.ugc.aweme"

    /**
     * Every node is a visible, enabled TextView spanning 10..200 by 10..60, so the tap at (50, 30)
     * falls inside it.
     */
    private fun node(text: String?, app: String = host) = AccessibilityNodeInfo.obtain().apply {
        packageName = app
        className = "android.widget.TextView"
        this.text = text
        isVisibleToUser = true
        isEnabled = true
        setBoundsInScreen(Rect(10, 10, 200, 60))
    }

    private fun connect(consent: Boolean): PointReadingService {
        // The language is added before the service creates its engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val service = Robolectric.buildService(PointReadingService::class.java).create().get()
        // Finishes the engine's initialisation by hand with SUCCESS.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        // What the home page's voice-reading settings store.
        service.userSettingsRepository.setPrivacyAgreementAccepted(true)
        service.userSettingsRepository.setPointReadingConsent(consent)
        service.userSettingsRepository.setPointReadingEnabled(true)
        // The system turns touch exploration on once the service asks for it.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Set before connecting, so the service finds touch exploration already on.
        shadowOf(manager).setTouchExplorationEnabled(true)
        // Gives the active window an empty root node with no text.
        shadowOf(service).setRootInActiveWindow(node(null))
        // onServiceConnected is protected, so it is called by reflection, in the way the system
        // calls it after binding.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        // Advances the looper by 200 ms, so work the connection posted, including steps delayed up
        // to that long, runs before the test goes on.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        return service
    }

    private fun click(service: PointReadingService, text: String, app: String = host, password: Boolean = false) {
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            packageName = app
            className = "android.widget.TextView"
            isPassword = password
        }
        // The shadow links the event to its source node. The node carries the text and the same
        // password flag as the event, so a check on either one sees it.
        Shadow.extract<ShadowAccessibilityRecord>(event).setSourceNode(node(text, app).apply { isPassword = password })
        service.onAccessibilityEvent(event)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Reads the engine created most recently; the value is null until something has been spoken.
     */
    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @Test
    fun speaksTheTextOfTheNodePointedAtInAHostWindow() {
        val service = connect(consent = true)
        click(service, "今天天气很好")
        assertEquals("今天天气很好", spoken())
    }

    /**
     * An application-type window spanning 0..1000 on both axes, so the tap point lies inside every
     * window built here.
     */
    private fun window(root: AccessibilityNodeInfo) = AccessibilityWindowInfo.obtain().apply {
        shadowOf(this).setType(AccessibilityWindowInfo.TYPE_APPLICATION)
        shadowOf(this).setBoundsInScreen(Rect(0, 0, 1000, 1000))
        shadowOf(this).setRoot(root)
    }

    /** What the system hands the touch session while the finger is down and lifted. */
    private fun tap(service: PointReadingService) {
        // The controller for the default display. Its private onMotionEvent is the entry the
        // system calls with raw touches.
        val touch = service.getTouchInteractionController(Display.DEFAULT_DISPLAY)
        val dispatch = TouchInteractionController::class.java.getDeclaredMethod("onMotionEvent", MotionEvent::class.java)
            .apply { isAccessible = true }
        val t = SystemClock.uptimeMillis()
        // A down and an up at (50, 30), 80 ms apart, make a short tap inside the node's bounds.
        dispatch.invoke(touch, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 30f, 0))
        dispatch.invoke(touch, MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50f, 30f, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aTapOnATextReadsTheNodeUnderTheFinger() {
        val service = connect(consent = true)
        shadowOf(service).setWindows(listOf(window(node("点读这一行"))))
        tap(service)
        assertEquals("点读这一行", spoken())
    }

    @Test
    fun aTapOnADialogReadsTheDialogNotTheWindowBehindIt() {
        val service = connect(consent = true)
        // The page behind has its line deeper down, at the same place as the dialog's.
        val page = node(null).apply { setBoundsInScreen(Rect(0, 0, 1000, 1000)) }
        // The hidden line sits one level deeper than the dialog's line, at the same bounds.
        shadowOf(page).addChild(node("被挡住的一行"))
        // The system lists the windows topmost first.
        shadowOf(service).setWindows(listOf(window(node("对话框的一行")), window(page)))
        tap(service)
        // The topmost window that holds the point wins, so the deeper line behind the dialog is
        // not read.
        assertEquals("对话框的一行", spoken())
    }

    @Test
    fun refusesWithoutThePointReadingConsent() {
        val service = connect(consent = false)
        click(service, "今天天气很好")
        // Without consent nothing reaches the engine, so lastSpokenText stays null.
        assertNull(spoken())
    }

    @Test
    fun pausesWhenAnotherScreenReaderTurnsOnWhileItRuns() {
        val service = connect(consent = true)
        // Another app's spoken-feedback service is turned on; the system tells the app's clients that the services changed.
        val manager = service.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // A spoken-feedback entry is what marks another screen reader as on.
        shadowOf(manager).setEnabledAccessibilityServiceList(listOf(AccessibilityServiceInfo().apply { feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN }))
        // Reflection on the private mClient of AccessibilityManager reaches the callback the
        // system calls when the enabled services change.
        val client = AccessibilityManager::class.java.getDeclaredField("mClient").apply { isAccessible = true }.get(manager)
        client.javaClass.getMethod("notifyServicesStateChanged", Long::class.java).invoke(client, 0L)
        ShadowLooper.idleMainLooper()
        click(service, "今天天气很好")
        assertNull(spoken())
    }

    @Test
    fun belowApi33ItPausesOnceTheEnabledServicesNameAnotherScreenReader() {
        val sdk = Build.VERSION.SDK_INT
        // Below API 33 clicks are read on their own path, and the system has no services listener.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            val service = connect(consent = true)
            click(service, "第一句")
            // A screen reader is turned on: the system writes the enabled services setting, and no window changes.
            val manager = service.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            shadowOf(manager).setEnabledAccessibilityServiceList(listOf(AccessibilityServiceInfo().apply { feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN }))
            // Notifies observers of the enabled-services setting, which is the signal this path
            // relies on.
            service.contentResolver.notifyChange(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), null)
            ShadowLooper.idleMainLooper()
            click(service, "第二句")
            // Only the first sentence is spoken; after the notification, the second click is
            // dropped.
            assertEquals(listOf("第一句"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    /**
     * Runs with the app's real application class, so the service can watch the app's settings
     * repository while it runs.
     */
    @Test
    @Config(application = ValmetiaNewApplication::class)
    fun inTheAppItReadsOnceTheHomePagesConsentIsGiven() {
        val service = connect(consent = false)
        // This click comes before consent and must not be spoken.
        click(service, "今天天气很好")
        // The voice-reading page writes the consent to the app's settings while the service runs.
        (service.application as ValmetiaNewApplication).userSettingsRepository.setPointReadingConsent(true)
        // Gives the service 200 ms of looper time to notice the changed consent.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        click(service, "明天下雨")
        // Only the click made after consent is spoken.
        assertEquals(listOf("明天下雨"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)
    }

    @Test
    fun skipsUnlistedAppsPasswordsAndARepeatWithinHalfASecond() {
        val service = connect(consent = true)
        // Apps outside the listed platforms start switched off.
        click(service, "备忘录", app = "com.example.notes")
        // A password node is not read aloud.
        click(service, "123456", password = true)
        click(service, "再说一遍")
        // The same text again at once, with no looper time passing, falls within half a second and
        // is dropped.
        click(service, "再说一遍")
        assertEquals(listOf("再说一遍"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)
    }
}
