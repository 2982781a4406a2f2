/*
 * Tests MembershipManager against one LocalBackend started before the class's tests and stopped
 * after them. Each manager() call wires the network with BackendSupport.wireNetwork and publishes
 * a RemoteConfigHolder with BackendSupport.BASE_URL and an empty map. It then builds the manager
 * on a new AuthRepository over production-environment session storage. The test never logs in by
 * phone, so the profile it fetches belongs to a guest.
 */
package reward

import android.app.Application
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import backend.LocalBackend
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MembershipManagerTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private fun manager(): MembershipManager {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
        return MembershipManager(AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION)), runtime)
    }

    /** A tourist (guest) may not rename: the server refuses with FORMAL_USER_REQUIRED and keeps the nickname. */
    @Test
    fun touristNicknameUpdateIsRefusedByTheServer() = runBlocking {
        val manager = manager()
        val profile = manager.fetchUserProfile()
        assertEquals(RewardUserType.TOURIST, profile.userType)
        // The refusal comes back as an exception whose message is the server's message text. The
        // second profile fetch then shows the nickname unchanged.
        val refused = runCatching { manager.updateNickname("新的昵称") }.exceptionOrNull()
        assertEquals("请先登录后再修改昵称", refused?.message)
        assertEquals(profile.nickname, manager.fetchUserProfile().nickname)
    }
}
