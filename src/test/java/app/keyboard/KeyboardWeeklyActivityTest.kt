package app.keyboard

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import app.config2.AgreementRepository
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.member.startBackendWithActivityPlan
import app.remote.BackendSupport
import app.settings.backup.Gender
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import app.start.Screens.await
import app.start.Screens.tap
import app.start.Screens.texts
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.SelectedImeShadow
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The keyboard's weekly-activity panel on the running service, against the local backend serving a seven-day activity plan. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class], qualifiers = "w360dp-h800dp")
class KeyboardWeeklyActivityTest {
    @Test
    fun theServersWeeklyOfferIsShownAndItsAgreedPaymentOrdersItsPlanInTheApp() {
        // The activity plan first: the keyboard's member panel offers the first plan.
        val server = startBackendWithActivityPlan(sortOrder = 0)
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val service = Robolectric.buildService(ComposeImeService::class.java).create().get()
        try {
            // The keyboard on a text field, on the guest session.
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            val field = EditText(activity)
            val keyboard = service.onCreateInputView()
            activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(field); addView(keyboard) })
            // What the keyboard shows once laid out (its screens compose their content while laid out).
            fun shown(): List<String> {
                generateSequence(listOf(keyboard)) { views -> views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
                    .flatten().filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }
                return texts()
            }
            val info = EditorInfo()
            val connection = field.onCreateInputConnection(info)
            (service.onCreateInputMethodInterface() as InputMethod).apply { bindInput(InputBinding(connection, null, 0, 0)); startInput(connection, info) }
            service.onStartInputView(info, false)
            // The app's runtime (privacy accepted, past its first-run pages) brings the remote flags that turn the weekly activity on.
            app.userSettingsRepository.setGenderPreference(Gender.MALE)
            BackendSupport.startAcceptedRuntime(app)
            // The app's main runtime, as its page holds it, loads the agreement documents that the offer names.
            app.onMainActivityStarted()
            runBlocking { service.authRepository.ensureSession() }
            await(tries = 1500) {
                service.appConfigRepository.getMergedConfig().weeklyActivityEnabled && AgreementRepository.findDocument("《会员服务协议》") != null
            }

            // The member panel shows the weekly offer, since the server's first plan is the seven-day activity.
            service.handleAction(OpenPanel(PanelType.Member))
            await(tries = 1500) { "1元用7天" in shown() }
            // Its close key goes back to the keys; the panel opens again.
            tap("关闭")
            await { service.uiState.toolbarPanel == PanelType.None }
            service.handleAction(OpenPanel(PanelType.Member))
            await(tries = 1500) { "1元用7天" in shown() }
            tap("确认开通并支付1元")
            await { "1元开通（扩7天待领）" in shown() }
            // Paying without the agreement ticked asks for it first; nothing is ordered before.
            tap("确认开通并支付1元")
            await { "同意并继续" in shown() }
            assertTrue(server.orders().isEmpty())
            tap("同意并继续")
            val started = shadowOf(app).nextStartedActivity
            assertEquals("Member", started.getStringExtra("open_ime_destination"))
            assertEquals("VIP_WEEK_ACTIVITY", started.getStringExtra("member_plan_id"))
            // The agreement given in the keyboard goes with it, recorded for this plan.
            assertTrue(started.getStringExtra("member_activity_confirmation")!!.contains("VIP_WEEK_ACTIVITY"))

            // The app opened as the keyboard opens it buys that plan on the recorded agreement: its order, unpaid, without asking again.
            val ime = InputMethodInfo(app.packageName, ComposeImeService::class.java.name, "ime", null)
            shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
            SelectedImeShadow.current = ime
            Robolectric.buildActivity(MainActivity::class.java, started).setup()
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            await(tries = 1500) { server.orders().isNotEmpty() }
            assertTrue("同意并继续" !in texts())
            val order = server.orders().single()
            assertEquals("一元周卡", order["planName"])
            assertEquals("待支付", order["status"])
        } finally {
            SelectedImeShadow.current = null
            app.revokePrivacyRuntime()
            server.stop()
        }
    }
}
