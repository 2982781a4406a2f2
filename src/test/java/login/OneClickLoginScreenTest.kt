package login

import com.netease.nis.quicklogin.QuickLogin
import com.valmetia.newime.app.MemberEntriesTestBase
import com.valmetia.newime.app.SelectedImeShadow
import app.remote.BackendSupport
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import quicklogin.ui.ImeInputState
import quicklogin.ui.YidunQuickLoginManager
import quicklogin.ui.YidunQuickLoginReadiness

/** The login page tries one-click login first; the carrier SDK's stand-in reports it unavailable, and the SMS login shows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class], qualifiers = "w411dp-h891dp")
class OneClickLoginScreenTest : MemberEntriesTestBase() {
    @Test
    fun theLoginPageFallsBackToTheSmsLoginWhenOneClickLoginIsUnavailable() {
        BackendSupport.startAcceptedRuntime(app)
        // The server's one-click settings (its business id) reach the app before the page opens.
        runBlocking { withTimeout(15_000) { app.appContentRepository.observeFeatureFlags().first { it.oneClickLoginConfig.businessId.isNotEmpty() } } }
        openFromKeyboard("CustomerService")
        await { "获取验证码" in texts() }
        assertFalse("登录成功" in texts())
        // One-click login was set up with the server's business id; the stand-in answers that it is not available here.
        val readiness = YidunQuickLoginManager.prefetchReadiness()
        await { readiness.isCompleted }
        assertEquals(YidunQuickLoginReadiness(false, ImeInputState.PREFETCH_FAILED, QuickLogin.UNAVAILABLE), readiness.getCompleted())
    }
}
