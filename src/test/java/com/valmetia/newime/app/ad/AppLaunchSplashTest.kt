/*
 * Launches MainActivity from the real launcher intent on the app's own application class and
 * watches the window for placeholder ad views: the splash ad, the main interstitial and the mine
 * banner, and for a member their absence. placeholder() finds these views by their label text,
 * nodes() and tap() work on the Compose semantics tree, and idleUntil() keeps draining the main
 * looper in real time while waiting. Each test first gets one launch out of the way, through
 * launchOnce or a timed first launch. Each test ends by closing the activity and revoking the
 * privacy runtime.
 */
package com.valmetia.newime.app.ad

import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import app.ads.AdPlacement
import app.ads.ListClickCallback
import app.ads.PlacementShowing
import app.settings.backup.Gender
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bytedance.sdk.openadsdk.PlaceholderAdView
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.SelectedImeShadow
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.TimeUnit
import app.config2.MemberPlan
import app.config2.PaymentChannel
import app.config2.PaymentLaunchInstruction
import app.config2.RemoteMemberContent
import app.remote.AuthSuccess
import app.remote.BackendSupport
import app.start.Screens
import app.ui3.RecomposeModifier0
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The app's launch: a non-member who agreed to the privacy policy sees the splash ad at each launch after the first, which then closes. */
@RunWith(RobolectricTestRunner::class)
class AppLaunchSplashTest {
    /**
     * Depth-first search for the first PlaceholderAdView. When word is given, the view's label
     * text must also equal it; when it is null, any placeholder matches.
     */
    private fun placeholder(view: View, word: String? = null): PlaceholderAdView? = when {
        view is PlaceholderAdView && (word == null || view.label.text == word) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { placeholder(view.getChildAt(it), word) }
        else -> null
    }

    /**
     * Collects the unmerged semantics tree of every compose root under view, recursing through
     * view groups.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Matches on exact text only, and drains the main looper once after the click.
     */
    private fun tap(root: View, label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes(root).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Polls for at most 20 seconds of wall time, draining the main looper every 10 ms. The final
     * assert fails the test if the condition is still false.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** The app's first launch, closed again: the launches after it are the ones with a splash ad. */
    private fun launchOnce(application: ValmetiaNewApplication) {
        // Builds, starts and closes one MainActivity from the launcher intent, so the next launch
        // is a later launch.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        Screens.close(Robolectric.buildActivity(MainActivity::class.java, intent).setup())
    }

    @Test
    fun aNonMemberSeesTheSplashAdAtEachLaunchAfterTheFirstUntilItCloses() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        // The first launch: no splash ad comes (the next launch's comes within this wait), nor in the splash's five seconds after.
        val first = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            assertNull(placeholder(first.get().window.decorView, "开屏广告"))
            Thread.sleep(10)
        }
        // Five more seconds of looper time cover the splash's window after the wait.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertNull(placeholder(first.get().window.decorView, "开屏广告"))
        Screens.close(first)
        // The next launch shows it.
        val page = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = page.get()
        val root = activity.window.decorView
        // On the second launch: wait for any placeholder, let five seconds pass, then wait until
        // none is left.
        idleUntil { placeholder(root) != null }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        idleUntil { placeholder(root) == null }
        assertNull(placeholder(root))
        Screens.close(page)
        // Revokes the privacy runtime that the accepted agreement started, so it does not stay
        // running after the test.
        application.revokePrivacyRuntime()
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun aNonMemberWithTheSetupDoneSeesTheMainInterstitialOnHomeAfterTheSplash() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        application.userSettingsRepository.setGenderPreference(Gender.FEMALE)
        val ime = InputMethodInfo(application.packageName, "com.valmetia.newime.app.ComposeImeService", "ime", null)
        shadowOf(application.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        SelectedImeShadow.current = ime
        launchOnce(application)
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        // windowFocusChanged(true) gives the activity window focus once setup has finished.
        val page = Robolectric.buildActivity(MainActivity::class.java, intent).setup().windowFocusChanged(true)
        val activity = page.get()
        val root = activity.window.decorView
        // The launch splash first, then, on home, the main interstitial.
        idleUntil { placeholder(root) != null }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        // Waits on the ad manager's state until the main interstitial placement is
        // PlacementShowing; after that, a placeholder must be in the window.
        idleUntil { activity.adManager.stateFlow.value.placements[AdPlacement.INTERSTITIAL_MAIN_APP] == PlacementShowing }
        assertTrue(placeholder(root) != null)
        SelectedImeShadow.current = null
        Screens.close(page)
        application.revokePrivacyRuntime()
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun aNonMemberSeesTheBannerOnTheMinePage() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        application.userSettingsRepository.setGenderPreference(Gender.FEMALE)
        val ime = InputMethodInfo(application.packageName, "com.valmetia.newime.app.ComposeImeService", "ime", null)
        shadowOf(application.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        SelectedImeShadow.current = ime
        launchOnce(application)
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val page = Robolectric.buildActivity(MainActivity::class.java, intent).setup().windowFocusChanged(true)
        val activity = page.get()
        val root = activity.window.decorView
        // After the launch splash, the mine tab carries the banner (BANNER_MINE_CENTER) in its page.
        idleUntil { placeholder(root) != null }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        idleUntil { nodes(root).any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "我的" } }
        // Before the mine tab is tapped, no banner placeholder is in the window.
        assertNull(placeholder(root, "横幅广告"))
        // The tap waits for the ad SDK's start to settle: the interstitial's show blocks the main thread on the manager's lock.
        idleUntil { activity.adManager.stateFlow.value.sdkStatus == ListClickCallback }
        // The status is checked again after one second of looper time, so the tap only comes once
        // the status still holds after that pause.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        idleUntil { activity.adManager.stateFlow.value.sdkStatus == ListClickCallback }
        tap(root, "我的")
        idleUntil { placeholder(root, "横幅广告") != null }
        SelectedImeShadow.current = null
        Screens.close(page)
        application.revokePrivacyRuntime()
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun aMemberGoesStraightToTheAppWithoutTheSplashAd() {
        // The local backend serves the guest session, the member plans and the payment. The
        // finally block stops it even when an assertion fails.
        val server = LocalBackend.startDefault()
        try {
            val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
            application.userSettingsRepository.setGenderPreference(Gender.FEMALE)
            BackendSupport.startAcceptedRuntime(application)
            val ime = InputMethodInfo(application.packageName, "com.valmetia.newime.app.ComposeImeService", "ime", null)
            shadowOf(application.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
            SelectedImeShadow.current = ime
            val component = application.generatedComponent() as RecomposeModifier0
            // Member calls wait until the auth session holds a non-empty token.
            idleUntil { component.authRepositoryProvider.get().sessionState.value.token.isNotEmpty() }
            // The account becomes a member: a plan ordered and, by the test's own call only, paid on the server.
            val purchase = component.memberPurchaseManagerProvider.get()
            val membership = component.membershipManagerProvider.get()
            runBlocking {
                purchase.refreshMemberInfo()
                // Uses the first plan from the fetched member content. The casts fail the test if
                // the content or the order does not have the expected success shape.
                val plan = (purchase.memberInfoState.value as RemoteMemberContent).plans.first() as MemberPlan
                val order = purchase.createMemberOrder(plan, PaymentChannel.Alipay, null, purchase.buildSessionKey())
                server.payOrder(((order as AuthSuccess).value as PaymentLaunchInstruction).orderNo)
                membership.refreshMembership()
            }
            // vip must be true before the launches begin.
            assertTrue(membership.memberships.value?.vip == true)
            launchOnce(application)
            val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
            val page = Robolectric.buildActivity(MainActivity::class.java, intent).setup().windowFocusChanged(true)
            val activity = page.get()
            val root = activity.window.decorView
            // Home comes up, the ad SDK started, with no splash ad on the way, nor in the splash's five seconds after.
            idleUntil {
                assertNull(placeholder(root, "开屏广告"))
                activity.adManager.stateFlow.value.sdkStatus == ListClickCallback &&
                    nodes(root).any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "我的" }
            }
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            assertNull(placeholder(root, "开屏广告"))
            SelectedImeShadow.current = null
            Screens.close(page)
            application.revokePrivacyRuntime()
        } finally {
            server.stop()
        }
    }
}
