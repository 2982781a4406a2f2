/*
 * Checks that per-app point reading rules put into the application's raw remote config map reach a
 * running point reading service. The service is built under Robolectric first. Then one JSON entry
 * replaces the config map, and the test waits for the service's rules flow to carry a non-empty
 * app list. Finally it looks the rule up by package name.
 */
package app.config2

import com.valmetia.newime.app.PointReadingService
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PointReadingAppRulesTest {
    @Test
    fun thePointReadingServiceFollowsTheRemotePerAppRules() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val service = Robolectric.buildService(PointReadingService::class.java).create().get()
        // Assigned after the service exists, so the rules have to arrive as a later flow update;
        // the assignment replaces the whole map.
        app.appContentRepository.rawConfigFlow.value = mapOf(
            "IME_POINT_READING_APP_RULES" to
                """{"apps":[{"id":"wechat","packageNames":["com.tencent.mm"],"fallbackTextViewIds":["com.tencent.mm:id/text"]}]}""",
        )
        // first skips any emission whose app list is still empty, and withTimeout fails the test
        // after 10 000 ms instead of letting it hang.
        val rules = withTimeout(10_000) { service.pointReadingAppRulesRepository.first { it.apps.isNotEmpty() } }
        assertEquals(listOf("com.tencent.mm:id/text"), rules.findAppMatching("com.tencent.mm")?.fallbackTextViewIds)
    }
}
