package app.home

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.accessibility.AccessibilityManager
import app.start.Screens
import app.ui3.PendingPaymentStore
import com.valmetia.newime.app.MemberEntriesTestBase
import com.valmetia.newime.app.PointReadingService
import com.valmetia.newime.app.SelectedImeShadow
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import reward.MembershipManager

/**
 * Point reading's state in the running app, on the voice-reading page (the home page hides its voice-reading tab):
 * the service's real state, and the consent and accessibility-settings steps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class HomePointReadingTest : MemberEntriesTestBase() {
    @Test
    fun thePageShowsThePointReadingServiceStateAndItsStepsOpenTheSystemPage() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val activity = openFromKeyboard("VoiceReadingSettings")
        await { "请完成授权后使用语音点读" in texts() }
        // Point reading is for members: the test's own call on the local server grants one.
        server.accountOf(activity.authRepository.sessionState.value.token)!!.vipEndSeconds = System.currentTimeMillis() / 1000 + 86400
        runBlocking { (app.membershipRepositoryLazy.value as MembershipManager).refreshMembership() }
        await { activity.authRepository.sessionState.value.temporaryVipExpireAt > 0 }
        tap("开启点读授权")
        await { activity.userSettingsRepository.settings.value.pointReadingConsentAccepted }
        tap("开启点读授权")
        // The most recent start comes first: the guide, started over the accessibility settings.
        assertEquals("ACCESSIBILITY", shadowOf(activity).nextStartedActivity.getStringExtra("settings_guide_kind"))
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The user switches the service on there; back on the page, the app's own switch is what is left.
        val service = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = app.packageName; name = PointReadingService::class.java.name } }
        val info = AccessibilityServiceInfo().apply { resolveInfo = service }
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(info))
        controller.pause().resume()
        await { "开启点读" in texts() }
        // Switched on, with the speech engine up, the service runs (and has touch exploration on: no other screen reader):
        // the page says so and its action turns it off.
        tap("开启点读")
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setTouchExplorationEnabled(true)
        controller.pause().resume()
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener?.onInit(TextToSpeech.SUCCESS) }
        await { "语音点读已开启" in texts() && "关闭点读" in texts() }
        tap("关闭点读")
        await { !activity.userSettingsRepository.settings.value.pointReadingEnabled }
    }
}

/** The home page hides its voice-reading tab: a launch asking for that tab lands on the voice-reading page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class VoiceReadingLaunchTest : MemberEntriesTestBase() {
    @Test
    fun aLaunchAskingForTheVoiceReadingTabOpensTheVoiceReadingPage() {
        openFromKeyboard(null, launchFlag = "open_voice_reading")
        await { "请完成授权后使用语音点读" in texts() }
    }
}

/** A plan bought on the voice-reading page's member offer reaches the page in the same run. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class VoiceReadingPurchaseTest : MemberEntriesTestBase() {
    @Test
    fun aPlanBoughtOnThePagesOfferMovesThePageOnToTheConsent() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val activity = openFromKeyboard("VoiceReadingSettings")
        await { "请完成授权后使用语音点读" in texts() }
        tap("开启点读授权")
        await { "月度会员" in texts() }
        Screens.tap("未同意")
        tap("月度会员")
        val store = PendingPaymentStore(app)
        await { store.load() != null }
        // Only the test's own call pays it; back from the checkout, the app confirms it.
        server.payOrder(store.load()!!.orderNo)
        controller.pause().stop()
        controller.restart().resume()
        await { store.load() == null && activity.authRepository.sessionState.value.vipLevel > 0 }
        // The user closes the offer and asks again.
        tap("知道了")
        Screens.tap("关闭新用户会员弹窗")
        await { "月度会员" !in texts() }
        tap("开启点读授权")
        await { activity.userSettingsRepository.settings.value.pointReadingConsentAccepted }
    }
}
