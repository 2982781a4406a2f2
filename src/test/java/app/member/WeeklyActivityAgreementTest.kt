package app.member

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import app.config2.AgreementRepository
import app.ime.util.ValmetiaNewTheme
import com.valmetia.newime.feature.member.MemberViewModel
import app.remote.BackendSupport
import app.start.Screens
import app.start.Screens.await
import app.start.Screens.tap
import app.start.Screens.texts
import backend.LocalBackend
import com.valmetia.newime.app.MemberPurchaseOverlay
import com.valmetia.newime.app.ValmetiaNewApplication
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The local backend on its own data with a seven-day activity plan (1 yuan, renewed weekly, id 9) added at this place in the plans' order. */
fun startBackendWithActivityPlan(sortOrder: Int = 4): LocalBackend {
    val dir = Files.createTempDirectory("backend")
    Path.of("stubs/backend").toFile().copyRecursively(dir.toFile())
    val page = dir.resolve("data/member-page.json")
    val plan = """{"id": 9, "packageCode": "VIP_WEEK_ACTIVITY", "planName": "一元周卡", "price": 1.0, "renewPrice": 1.0,
        "paymentType": "SUBSCRIPTION", "durationUnit": "DAY", "durationValue": 7, "renewDurationUnit": "DAY", "renewDurationValue": 7,
        "paymentConfigs": "[{\"payType\":\"ALIPAY_APP_SIGN\",\"paymentProductCode\":\"ALIPAY_APP_SIGN\",\"enabled\":true,\"sortOrder\":1}]",
        "sortOrder": $sortOrder, "enabled": true, "packageScene": "ACTIVITY"},"""
    Files.writeString(page, Files.readString(page).replaceFirst("\"packages\": [", "\"packages\": [\n$plan"))
    System.setProperty("backend.dir", dir.toString())
    try { return LocalBackend.startDefault() } finally { System.clearProperty("backend.dir") }
}

/**
 * The member page's seven-day activity plan, on the running app against the local backend serving
 * such a plan: choosing it asks for both agreements; only agreeing orders it, once.
 */
@RunWith(RobolectricTestRunner::class)
class WeeklyActivityAgreementTest {
    private lateinit var server: LocalBackend
    private lateinit var page: ActivityController<ComponentActivity>
    private val activity get() = page.get()

    /**
     * Robolectric empties the main looper between tests, but Compose's AndroidUiDispatcher.Main lives
     * on in the JVM: a dispatch it had posted and not yet run is dropped, its flag stays set, and the
     * next test's page never runs its effects (it stays "会员信息加载中"). The page is closed and its
     * recomposer let finish first.
     */
    @After fun closePageAndStopServer() {
        try {
            Screens.close(page)
        } finally {
            server.stop()
        }
    }

    private fun openMemberPage(planId: String = "", activityConfirmation: String? = null) {
        server = startBackendWithActivityPlan()
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        BackendSupport.startAcceptedRuntime(app)
        // The started page holds the main runtime, which loads the agreement documents.
        app.onMainActivityStarted()
        // The activity's confirmation belongs to the account: wait for the start's guest session.
        await { app.accountRepository.sessionState.value.token.isNotEmpty() }
        page = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity.setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}, planId, activityConfirmation) } }
        // The first page load takes longer on a busy machine.
        await(tries = 1500) { "一元周卡" in texts() }
    }

    @Test
    fun theActivityPlanIsOrderedOnceItsAgreementsAreAccepted() {
        openMemberPage()
        tap("一元周卡")
        await { "同意并继续" in texts() }
        // The page rechecks the shown confirmation every second; while it still holds, it stays.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue("同意并继续" in texts())
        assertTrue(server.orders().isEmpty())

        tap("同意并继续")
        await { server.orders().isNotEmpty() }
        val order = server.orders().single()
        assertEquals("一元周卡", order["planName"])
        assertEquals("待支付", order["status"])
    }

    @Test
    fun anAgreedConfirmationOrdersOnlyOnceAndIsRefusedWhenHandedInAgain() {
        openMemberPage()
        tap("一元周卡")
        await { "同意并继续" in texts() }
        tap("同意并继续")
        await { server.orders().isNotEmpty() }
        // The agreed confirmation as the app recorded it, handed in again as an outside payload.
        val app = RuntimeEnvironment.getApplication()
        val recorded = app.getSharedPreferences("weekly_activity_consent", 0).getString("latest_audit", null)!!
        val viewModel = ViewModelProvider(activity)[MemberViewModel::class.java]
        await { !viewModel.plansState.value.paymentSubmitting }

        viewModel.confirmWithPayload(viewModel.plansState.value.selectedPlanId, recorded)
        await { "本次确认已处理或未能保存，请重新确认" in texts() }
        assertEquals(1, server.orders().size)
    }

    @Test
    fun aConfirmationHandedInForAnotherPlanOrdersNothingAndAsksForTheAgreementsAgain() {
        // The page opened for the activity plan (as the keyboard opens it) with a confirmation recorded for another plan.
        openMemberPage("VIP_WEEK_ACTIVITY", """{"requestId":"r","ownerKey":"k","planId":"1","planFingerprint":"f","payOption":"ALIPAY_APP_SIGN","productCode":"ALIPAY_APP_SIGN","agreementVersion":"1","serviceAgreementVersion":"1","agreedAtMillis":1}""")
        // A new confirmation for that plan is asked for instead.
        await { "同意并继续" in texts() }
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun theActivityEndsTenMinutesAfterTheAccountFirstSawIt() {
        openMemberPage()
        // The page keeps the account's ten-minute window; the next visit finds ten seconds of it left.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("weekly_activity_countdown", 0)
        await { prefs.all.keys.any { it.endsWith(".end") } }
        val key = prefs.all.keys.single { it.endsWith(".end") }.removeSuffix(".end")
        assertEquals(600_000L, prefs.getLong("$key.end", 0) - prefs.getLong("$key.start", 0))
        val start = System.currentTimeMillis() - 590_000
        prefs.edit().putLong("$key.start", start).putLong("$key.end", start + 600_000).commit()
        Screens.close(page)
        page = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity.setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}) } }
        await { "一元周卡" in texts() }
        tap("一元周卡")
        await { "同意并继续" in texts() }
        // When it ends, the activity's confirmation is dropped and nothing is ordered.
        await(tries = 1500) { "同意并继续" !in texts() }
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun refusingTheAgreementsClosesTheDialogWithoutAnOrder() {
        openMemberPage()
        tap("一元周卡")
        await { "同意并继续" in texts() }

        tap("不同意")
        await { "同意并继续" !in texts() }
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun aConfirmationWhoseAgreementChangedIsRevokedWithoutAnOrder() {
        openMemberPage()
        tap("一元周卡")
        await { "同意并继续" in texts() }
        val documents = AgreementRepository.documents
        try {
            // A new version of the auto-renew agreement: the shown confirmation no longer holds.
            AgreementRepository.documents = documents.map { if (it.label == "《会员自动续费服务协议》") it.copy(version = "2") else it }
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            await { "活动或协议已变化，请重新确认" in texts() }
            assertTrue("同意并继续" !in texts())
            assertTrue(server.orders().isEmpty())
        } finally {
            AgreementRepository.documents = documents
        }
    }
}
